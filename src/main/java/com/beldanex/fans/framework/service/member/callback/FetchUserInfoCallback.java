/*
 * Delivers a fetched User together with its NativeResult; onException forwards to onReceive with a
 * null user, so one lambda handles both success and failure.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;

@FunctionalInterface
public interface FetchUserInfoCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }

    void onReceive(NativeResult result, User user);
}
