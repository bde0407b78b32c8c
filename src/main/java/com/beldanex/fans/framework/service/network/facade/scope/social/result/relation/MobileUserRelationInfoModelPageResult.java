/*
 * Returns one page of user relation records with paging counters and a hasNext flag that tells the
 * client whether more pages follow.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.UserRelationInfoModel;

import java.io.Serializable;
import java.util.List;

public class MobileUserRelationInfoModelPageResult extends MobileBaseResult implements Serializable {

    /**
     * 现将用到的设置默认值
     */
    public int totalCount = 0;
    /**
     * The page counters are primitive ints defaulting to 0, while hasNext is a wrapper and can be
     * null when unset.
     */
    public int currentPage = 0;
    public int pageSize = 0;

    /**
     * 返回是否还有数据
     */
    public Boolean hasNext;

    /**
     * 批量查询结果
     */
    public List<UserRelationInfoModel> data;
}
