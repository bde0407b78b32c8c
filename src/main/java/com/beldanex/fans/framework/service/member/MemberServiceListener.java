/*
 * Login, logout and unsubscribe hooks, each an empty default, so implementers override only those
 * they need.
 */
package com.beldanex.fans.framework.service.member;

public interface MemberServiceListener {

    default void onLogin(User user) {
    }

    default void onLogout(User user) {
    }

    default void onConfirmUnsubscribeAccount(User user) {
    }
}
