/*
 * Page of ItemViewModel entries with count, current page and page size held as primitive ints
 * starting at 0, so an unfilled result reads as zero rather than null. hasNext is a Boolean and
 * does start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.ItemViewModel;

import java.io.Serializable;
import java.util.List;

public class UserWorksPageQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 创建的总数
     */
    public int totalCount = 0;

    /**
     * 当前页
     */
    public int currentPage = 0;

    /**
     * 每页大小
     */
    public int pageSize = 0;

    /**
     * 返回列表数据
     */
    public List<ItemViewModel> itemViewList;

    /**
     * 是否还有下一页
     */
    public Boolean hasNext;

}
