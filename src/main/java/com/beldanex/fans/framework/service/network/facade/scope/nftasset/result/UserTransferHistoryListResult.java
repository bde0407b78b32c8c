/*
 * Paged list of UserTransferHistory nodes with unit text, a Long total and a Boolean hasNext, plus
 * a primitive hasRunningTask flag about a running async task. That flag starts false and cannot be
 * null, while hasNext and totalCount start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.UserTransferHistory;

import java.io.Serializable;
import java.util.List;

public class UserTransferHistoryListResult extends MobileBaseResult implements Serializable {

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
    public List<UserTransferHistory> nodes;

    /**
     * 是否有正在运行的异步任务
     */
    public boolean hasRunningTask = false;

}
