// Stand-in for the H5 container's start parameters of a page (url, appId and the caller's extras).
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Bundle {

    private Bundle params = new Bundle();

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params != null ? params : new Bundle();
    }
}
