/*
 * Receives login history as a LinkedList of LoginHistoryItem, without any NativeResult or
 * exception hook.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.service.member.LoginHistoryItem;

import java.util.LinkedList;

@FunctionalInterface
public interface LoadLoginHistoryCallback {
    void onReceive(LinkedList<LoginHistoryItem> loginHistory);
}
