// Stand-in for the mPaaS dynamic-release env factory: keeps the env provider the app installs.
package com.alipay.android.phone.mobilecommon.dynamicrelease.provider;

public class CustomEnvFactory {
    private static volatile CustomEnvProvider provider;

    public static void setCustomEnvProvider(CustomEnvProvider customEnvProvider) {
        provider = customEnvProvider;
    }

    public static CustomEnvProvider getCustomEnvProvider() {
        return provider;
    }
}
