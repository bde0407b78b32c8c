/*
 * RPC facade for collectible items, exposing one signed operation that maps a
 * GetNftItemDetailRequest, made of an item ID and an activity ID, to a GetNftItemDetailResult
 * returned directly.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.item.request.GetNftItemDetailRequest;
import com.beldanex.fans.framework.service.network.facade.scope.item.result.GetNftItemDetailResult;

public interface ItemService {

    /**
     * 获取藏品NFT详情
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.item.getNftItemDetail")
    @SignCheck
    GetNftItemDetailResult getNftItemDetail(GetNftItemDetailRequest request);
}
