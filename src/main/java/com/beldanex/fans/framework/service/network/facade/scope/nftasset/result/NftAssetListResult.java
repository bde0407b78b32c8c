/*
 * Paged list result of NftAssetDetailResponse nodes with a Long total, a hasNext flag and a unit
 * text. hasNext is a Boolean, so null is possible and differs from false. The same four fields
 * appear in NftTransferHistoryListResult with another node type.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetDetailResponse;

import java.io.Serializable;
import java.util.List;

public class NftAssetListResult extends MobileBaseResult implements Serializable{

    /**
     * 返回信息描述
     */
    public String unit;

    /**
     * 总条数
     */
    public Long totalCount;

    /**
     * 是否有更多数据
     */
    public Boolean hasNext;

    /**
     * 节点
     */
    public List<NftAssetDetailResponse> nodes;

}
