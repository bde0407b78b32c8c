/*
 * Serializable query for a category's assets with paging values and a shown-count limit; its
 * Integer fields start null, so unset values arrive as null, not zero.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class CategoryAssetsQueryRequest implements Serializable {
    /**
     * 分类
     */
    public String category;

    /**
     * 第几页
     */
    public Integer pageId;

    /**
     * 展示份数
     */
    public Integer pageSize;

    /**
     * 分类展示数量限制
     */
    public Integer shownNum;
}
