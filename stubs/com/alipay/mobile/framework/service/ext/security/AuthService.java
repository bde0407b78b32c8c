// Stand-in for the mPaaS framework's account service: the logged-in user and an RPC auth request.
package com.alipay.mobile.framework.service.ext.security;

import android.os.Bundle;

public interface AuthService {
    UserInfo getUserInfo();

    void rpcAuth(Bundle extParams);

    interface UserInfo {
        String getUserId();
    }
}
