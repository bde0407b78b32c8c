/*
 * Receives a User directly, with no NativeResult and no exception hook.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.service.member.User;

@FunctionalInterface
public interface GetUserInfoCallback {
    void onReceive(User user);
}
