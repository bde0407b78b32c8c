/*
 * Adapts the host app's security services to APMSecurityAuth: signing data, reading the logged-in
 * user id, reading a static-store value and starting an RPC auth. It keeps no state, and each
 * method looks up its backing service per call, so the methods can be called in any order.
 */
package com.alipay.xmedia.alipayadapter.securitymanager;

import android.os.Bundle;

import com.alipay.mobile.common.netsdkextdependapi.security.SignRequest;
import com.alipay.mobile.common.netsdkextdependapi.security.SignResult;
import com.alipay.mobile.framework.service.ext.security.AuthService;
import com.alipay.xmedia.alipayadapter.AlipayUtils;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.serviceapi.anonation.XMediaService;
import com.alipay.xmedia.serviceapi.securityauth.APMSecurityAuth;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import vc.b_2;

@XMediaService
public class SecurityManagerImpl implements APMSecurityAuth {

    @Override
    public String genSignature(String signKey, String data) {
        // Stays "" unless the result reports success, so callers see the same value for a failed
        // signature and for an exception.
        String result = "";
        try {
            try {
                SignRequest request = new SignRequest();
                request.appkey = signKey;
                request.content = data;
                // Only the result's success flag and sign are read, plus color on failure.
                SignResult localResult = b_2.h(request);
                if (localResult.isSuccess()) {
                    result = localResult.sign;
                } else {
                    Logger.E("SecurityManagerImpl-MpaasSecurityUtil.signature color = ", localResult.color);
                }
            } catch (Exception e) {
                Logger.E("SecurityManager", e, "genSignature exp ");
            }
            return result;
        } catch (Throwable t) {
            Logger.E("SecurityManager", t, "genSignature exp");
            return "";
        }
    }

    @Override
    public String getAuthUid() {
        AuthService authService = (AuthService) AlipayUtils.getMicroApplicationContext()
                .findServiceByInterface(AuthService.class.getName());
        // Returns null when the service or its user info is missing; on success getUserInfo is
        // called twice.
        return null != authService && null != authService.getUserInfo() ? authService.getUserInfo().getUserId() : null;
    }

    @Override
    public String getSecurityKey(String secureKey) {
        String appKey = "";
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(AppUtils.getApplicationContext());
            if (securityGuardManager != null) {
                IStaticDataStoreComponent localStaticDataStoreComp = securityGuardManager.getStaticDataStoreComp();
                if (localStaticDataStoreComp != null) {
                    return localStaticDataStoreComp.getExtraData(secureKey);
                }
            }
            // null means the manager or its data-store component was unavailable, unlike the ""
            // returned when any step throws.
            return null;
        } catch (Throwable e) {
            return appKey;
        }
    }

    @Override
    public void rpcAuth() {
        AuthService authService = (AuthService) AlipayUtils.getMicroApplicationContext()
                .findServiceByInterface(AuthService.class.getName());
        Bundle extParams = new Bundle();
        // directAuth and the LoginSource tag reach the service only through this Bundle.
        extParams.putBoolean("directAuth", true);
        extParams.putString("LoginSource", "APMultiMedia");
        authService.rpcAuth(extParams);
    }
}
