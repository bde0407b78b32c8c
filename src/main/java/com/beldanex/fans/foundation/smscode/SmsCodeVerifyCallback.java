/*
 * Callback for SMS code verification that receives a result plus an optional token and user. Its
 * exception hook reuses onReceive with both left null, so implementers write only onReceive.
 */
package com.beldanex.fans.foundation.smscode;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;

@FunctionalInterface
public interface SmsCodeVerifyCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null, null);
    }

    void onReceive(NativeResult result, String token, User user);
}
