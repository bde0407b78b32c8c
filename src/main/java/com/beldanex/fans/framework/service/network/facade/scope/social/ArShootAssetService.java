/*
 * Declares two remote calls for AR shooting: one loads background music and one searches asset
 * groups. Each takes its own request object and returns a result type. @OperationType gives the
 * remote operation name each call is sent under, and @SignCheck marks the call for request
 * signature checking.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.asset.MobileArShootAssetGroupSearchRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.minifeed.QueryArShootBackgroundMusicRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.asset.MobileArShootAssetGroupSearchResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.minifeed.MobileMiniFeedQueryArShootMusicResult;

public interface ArShootAssetService {
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArShootBackgroundMusic")
    @SignCheck
    MobileMiniFeedQueryArShootMusicResult queryArShootBackgroundMusic(QueryArShootBackgroundMusicRequest request);

    /**
     * Searches asset groups with its own request and result types, separate from the music lookup
     * above.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.searchArShootAssetList")
    @SignCheck
    MobileArShootAssetGroupSearchResult searchArShootAssetList(MobileArShootAssetGroupSearchRequest request);
}
