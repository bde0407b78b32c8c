// Stand-in for the streaming-RPC SDK's account and signing hooks: there is no account service (no cookie, and a
// login asked for after an unauthenticated close does not happen) and no signing key (no signature); the app id and
// device id are the app's own.
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.common.transport.utils.TransportEnvUtil;

public final class AuthUtils {
    private AuthUtils() {
    }

    public static boolean doLogin(boolean foreground) {
        return false;
    }

    public static String getCookie() {
        return null;
    }

    public static String getAppId() {
        return MpaasPropertiesUtil.getAppID(TransportEnvUtil.getContext());
    }

    public static String getDeviceId() {
        return LoggerFactory.getLogContext().getDeviceId();
    }

    public static String getSign(String content) {
        return null;
    }
}
