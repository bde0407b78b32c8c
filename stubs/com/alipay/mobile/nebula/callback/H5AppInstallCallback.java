// Stand-in for the H5 container's result of installing an offline package.
package com.alipay.mobile.nebula.callback;

public interface H5AppInstallCallback {
    void onResult(boolean success, boolean update);
}
