/*
 * Request-shaped class kept in the result package, carrying an nft id and a gallery theme id as
 * strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import java.io.Serializable;

public class NftGalleryAssetDetailRequest implements Serializable{
    /**
     * nftId
     */
     public String nftId;

    /**
     * galleryThemeId
     */
    public String galleryThemeId;
}
