/*
 * Single-method callback that receives a PayResult from an OAuth flow.
 */
package com.beldanex.fans.foundation.oauth;

@FunctionalInterface
public interface OAuthCallback {
    void onReceive(PayResult payResult);
}
