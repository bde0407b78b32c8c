/*
 * Search request for AR-shoot assets filtered by preview id, SKU type, partner, keyword, source
 * and receive year. pageNum is a primitive int and reads 0 when never set, while pageSize is boxed
 * and stays null until assigned.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.asset;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

public class MobileArShootAssetGroupSearchRequest extends MobileBaseRequest {
    /**
     * previewId
     */
    public String previewId;
    /**
     * 资产的 skuType
     */
    public String skuType;
    /**
     * 资产的 skuUserPartner
     */
    public String skuUserPartner;
    /**
     * 搜索关键字
     */
    public String searchText;
    /**
     * 搜索来源
     */
    public String searchSource;
    /**
     * 领取年份
     */
    public String receiveTimeYear;
    /**
     * 页码
     */
    public int pageNum;
    /**
     * 页长
     */
    public Integer pageSize;


}
