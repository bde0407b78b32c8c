/*
 * Callback for confirming account unsubscription; its single abstract method comes from
 * NativeResultCallback.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeResultCallback;

@FunctionalInterface
public interface ConfirmUnsubscribeAccountCallback extends NativeResultCallback {
}
