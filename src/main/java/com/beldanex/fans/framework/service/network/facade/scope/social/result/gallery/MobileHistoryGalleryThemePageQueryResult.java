/*
 * Returns one page of past gallery themes, with the paging numbers totalCount, currentPage and
 * pageSize alongside the list.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.HistoryGalleryThemeModel;

import java.io.Serializable;
import java.util.List;

public class MobileHistoryGalleryThemePageQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 现将用到的设置默认值
     */
    public int totalCount = 0;
    /**
     * The paging fields are primitive ints starting at 0, so an unset value reads as 0 and never
     * null, unlike the list.
     */
    public int currentPage = 0;
    public int pageSize = 0;

    /**
     * 返回数据
     */
    public List<HistoryGalleryThemeModel> data;
}
