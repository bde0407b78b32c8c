/*
 * Reports a login attempt's NativeResult and User; on exception the default method calls onReceive
 * with a null User, so check it before use.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;

@FunctionalInterface
public interface LoginCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }

    void onReceive(NativeResult result, User user);
}
