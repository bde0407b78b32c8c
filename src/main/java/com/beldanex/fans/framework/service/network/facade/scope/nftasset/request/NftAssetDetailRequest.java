/*
 * Serializable detail request keyed by an nft id, with one flag about the new display label.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

/**
 * The flag is a primitive boolean, so it is false when unset and can never be null, unlike the nft
 * id.
 */
public class NftAssetDetailRequest implements Serializable{

    /**
     *nftId
     */
    public String nftId;

    /**
     * showNewLabelCountLimit表示限制用户查看new显示label的次数
     * true表示只有在showNewLabelCountLimit次之前才会返回displayLabel和onShow，否则则不会返回displayLabel和onShow
     */
    public boolean removeNewDisplayLabel = false;

}
