/*
 * Page of assets answering a category request: dataList items, overall totalNum, and hasNext for
 * more pages; boxed fields may be null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.asset;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;

import java.util.List;

public class MobileArShootAssetByCategoryResult extends MobileBaseResult {
  public Integer totalNum;
  public Boolean hasNext;
  public List<ArShootAssetModel> dataList;
}
