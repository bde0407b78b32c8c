/*
 * Logout result callback; @FunctionalInterface holds because NativeResultCallback supplies exactly
 * one abstract method.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeResultCallback;

@FunctionalInterface
public interface LogoutCallback extends NativeResultCallback {
}
