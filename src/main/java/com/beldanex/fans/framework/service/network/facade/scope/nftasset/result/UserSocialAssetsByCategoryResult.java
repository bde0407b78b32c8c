/*
 * Page of NftAssetDetailResponse items with an Integer total and a Boolean hasNext. The total is
 * an Integer here, while NftAssetListResult uses a Long for the same role.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetDetailResponse;

import java.io.Serializable;
import java.util.List;

public class UserSocialAssetsByCategoryResult extends MobileBaseResult implements Serializable {

    /**
     * 数组
     */
    public List<NftAssetDetailResponse> assetList;

    /**
     * 总数量
     */
    public Integer totalCount;

    /**
     * 是否有更多
     */
    public Boolean hasNext;
}
