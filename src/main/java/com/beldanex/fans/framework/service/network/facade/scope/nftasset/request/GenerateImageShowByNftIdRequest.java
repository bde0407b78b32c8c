/*
 * Serializable request naming an nft and one of its files, with the file type held as a plain
 * string; all three fields start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class GenerateImageShowByNftIdRequest implements Serializable {

    /**
     * nftId
     */
    public String nftId;

    /**
     * fileId
     */
    public String fileId;

    /**
     * fileType
     */
    public String fileType;


}
