/*
 * Single-method callback that delivers an OAuthLiteResult to its caller.
 */
package com.beldanex.fans.foundation.oauth;

@FunctionalInterface
public interface OAuthLiteCallback {
    void onReceive(OAuthLiteResult oAuthLiteResult);
}
