/*
 * Answer to an asset search: one page of assets plus hasNext and totalNum, which are primitives
 * and so read false and 0 when unset.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.asset;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;

import java.util.List;

public class MobileArShootAssetGroupSearchResult extends MobileBaseResult {

    /**
     * 素材列表
     */
    public List<ArShootAssetModel> arShootAssetModelList;

    /**
     * 是否有更多(下一页)
     */
    public boolean hasNext;

    /**
     * 总数
     */
    public int totalNum;

}
