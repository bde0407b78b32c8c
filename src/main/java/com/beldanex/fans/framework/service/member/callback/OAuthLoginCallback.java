/*
 * Delivers an OAuth login outcome as a result, a new token, an AssetStatusModel and a User. The
 * exception default forwards only the result and passes null for all three payload arguments, so
 * each of them must be null-checked.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.user.model.AssetStatusModel;

@FunctionalInterface
public interface OAuthLoginCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null, null, null);
    }

    void onReceive(NativeResult result, String newToken, AssetStatusModel assetStatusModel, User user);
}
