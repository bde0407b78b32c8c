// Stand-in for the xmedia SDK's security-auth service interface that the host app implements.
package com.alipay.xmedia.serviceapi.securityauth;

public interface APMSecurityAuth {
    String genSignature(String signKey, String data);

    String getAuthUid();

    String getSecurityKey(String secureKey);

    void rpcAuth();
}
