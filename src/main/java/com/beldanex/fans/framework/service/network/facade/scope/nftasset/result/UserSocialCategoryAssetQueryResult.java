/*
 * Total count plus a list of NftAssetGroup entries, field for field the same as
 * NftAssetGroupResult; both fields start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetGroup;

import java.io.Serializable;
import java.util.List;

public class UserSocialCategoryAssetQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 总个数
     */
    public Integer totalCount;

    /**
     * 数据列表
     */
    public List<NftAssetGroup> dataList;
}
