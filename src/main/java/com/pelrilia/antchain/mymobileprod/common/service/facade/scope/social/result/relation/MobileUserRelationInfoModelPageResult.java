/*
 * Page of UserRelationInfoModel entries plus paging counters. The int counters read 0 when unset,
 * while data and hasNext start null, so callers must check both of those for null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.UserRelationInfoModel;

import java.util.List;

public class MobileUserRelationInfoModelPageResult extends MobileBaseResult {
    /**
     * 返回的数据信息
     */
    public List<UserRelationInfoModel> data;

    /**
     * 当前页数据个数
     */
    public int totalCount = 0;

    /**
     * 当前页码
     */
    public int currentPage = 0;

    /**
     * 分页查询条目数
     */
    public int pageSize = 0;

    /**
     * 拉下一页数据
     */
    public Boolean hasNext;
}
