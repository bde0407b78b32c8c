/*
 * Passes a user collection query result, together with its NativeResult, to one method.
 */
package com.beldanex.fans.foundation.gallery;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionQueryResult;

@FunctionalInterface
public interface QueryUserCollectionCallback extends NativeExceptionCallback {

    void onReceive(NativeResult result, UserCollectionQueryResult userCollectionQueryResult);

    /**
     * Failures arrive at onReceive with a null collection result, so implementations must check
     * the NativeResult before reading the payload.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
