/*
 * Serializable request with the same three string fields as the image show request, kept as a
 * separate type; all fields start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class GenerateNftHeadImageRequest implements Serializable {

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
