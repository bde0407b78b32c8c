/*
 * Answer to a group query: a list of asset groups, each carrying its own count, more-pages flag
 * and assets.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.asset;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetGroupModel;

import java.util.List;

public class MobileArShootAssetGroupQueryResult extends MobileBaseResult {

  public List<ArShootAssetGroupModel> dataList;
}
