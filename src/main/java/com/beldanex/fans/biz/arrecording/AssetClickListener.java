/*
 * Hears a tap on an AR shooting asset in a grid.
 */
package com.beldanex.fans.biz.arrecording;

import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel;

public interface AssetClickListener {
    void onAssetClick(ArShootAssetModel asset);
}
