/*
 * Reports the combined register-and-login result with its User; onException reuses onReceive with
 * a null User, so one lambda covers both paths.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.member.User;

@FunctionalInterface
public interface RegisterAndLoginWithAlipayCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }

    void onReceive(NativeResult result, User user);
}
