// Stand-in for the mPaaS network SDK's user facts: the last user id the app's log context was given.
package com.alipay.mobile.common.netsdkextdependapi.userinfo;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public final class UserInfoUtil {
    private UserInfoUtil() {
    }

    public static String getLastUserId() {
        return LoggerFactory.getLogContext().getUserId();
    }
}
