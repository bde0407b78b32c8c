package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBasePageRequest;

/**
 * 展示间中展示的资产分页查询
 *
 */
public class MobileGalleryRoomAssetPageQueryRequest extends MobileBasePageRequest {

    /**
     * 页面序号
     */
    public int pageNum;

    /**
     * 页面尺寸
     */
    public Integer pageSize;

    /**
     * 来源（如“ALL-公开展示的资产+朋友展示的资产（与朋友互相点赞关系的发布的资产）”）
     */
    public String searchSource;

    /**
     * 前端在搜索框中输入的是用于搜索用户序列号/名称/交易编号/藏品名称的输入文本
     */
    public String searchText;

    /**
     * 前端在搜索条件中输入的时间线搜索条件（如 2021）
     */
    public String receiveTimeYear;

    /**
     * 前端在搜索条件中输入的资产类型（如“IPS-数字产品、NFT-数字作品种”）
     */
    public String skuType;

    /**
     * 前端在搜索条件中输入的合作方（具体合作方自行定义，如“APP-自建、蚂蚁艺术品-ATS”）
     */
    public String skuUserPartner;

}
