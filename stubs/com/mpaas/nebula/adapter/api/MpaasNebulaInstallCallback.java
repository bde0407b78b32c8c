// Stand-in for mPaaS Nebula's callback of installing an offline package.
package com.mpaas.nebula.adapter.api;

public abstract class MpaasNebulaInstallCallback implements com.alipay.mobile.nebula.callback.H5AppInstallCallback {

    public void onAppHasInstalled(String appId, String version) {
    }

    public void onResult(boolean success, boolean isPatch) {
    }
}
