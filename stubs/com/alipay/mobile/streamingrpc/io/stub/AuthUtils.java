// Stand-in for the streaming-RPC SDK's login hook: there is no account service, so a login asked for after
// an unauthenticated close does not happen (false).
package com.alipay.mobile.streamingrpc.io.stub;

public final class AuthUtils {
    private AuthUtils() {
    }

    public static boolean doLogin(boolean foreground) {
        return false;
    }
}
