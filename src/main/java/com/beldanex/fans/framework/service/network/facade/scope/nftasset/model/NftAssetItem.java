/*
 * Describes one file inside an asset, pairing file ids with a name, a type and image or file URLs.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;

public class NftAssetItem implements Serializable {

    public String vid;

    public String fileId;

    public String fileName;

    public String originalFileId;

    public String itemType;

    public String miniImageUrl;

    public String fileUrl;
}
