/*
 * Serializable request holding an nft id, a file id and a file type; the type sits in a field
 * named type, not fileType.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class AccessImageByNftIdAndFileIdRequest  implements Serializable {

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
    public String type;




}
