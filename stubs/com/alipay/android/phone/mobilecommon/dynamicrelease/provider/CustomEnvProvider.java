// Stand-in for the dynamic-release SDK's custom environment hook: the app answers a value per key.
package com.alipay.android.phone.mobilecommon.dynamicrelease.provider;

public interface CustomEnvProvider {
    String getEnv(String key);
}
