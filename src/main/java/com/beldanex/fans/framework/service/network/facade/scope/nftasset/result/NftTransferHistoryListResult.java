/*
 * Paged list of NftTransferHistory nodes with the same unit, Long total and Boolean hasNext fields
 * as NftAssetListResult. A null hasNext unboxed into a boolean throws NullPointerException, so
 * readers should check it first.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftTransferHistory;

import java.io.Serializable;
import java.util.List;

public class NftTransferHistoryListResult extends MobileBaseResult implements Serializable {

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
    public List<NftTransferHistory> nodes;

}
