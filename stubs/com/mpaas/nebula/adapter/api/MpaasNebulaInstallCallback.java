// Stand-in for mPaaS Nebula's callback of installing an offline package.
package com.mpaas.nebula.adapter.api;

public abstract class MpaasNebulaInstallCallback {

    public void onAppHasInstalled(String appId, String version) {
    }

    public void onResult(boolean success, boolean isPatch) {
    }
}
