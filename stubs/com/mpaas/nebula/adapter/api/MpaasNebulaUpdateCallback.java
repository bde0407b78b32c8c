// Stand-in for mPaaS Nebula's callback of a package update; the three-argument form defaults to the two-argument one.
package com.mpaas.nebula.adapter.api;

public abstract class MpaasNebulaUpdateCallback {

    public void onResult(boolean success, boolean isLimit) {
    }

    public void onResult(boolean success, boolean isLimit, String detailCode) {
        onResult(success, isLimit);
    }
}
