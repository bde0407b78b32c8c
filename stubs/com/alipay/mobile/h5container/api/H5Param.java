// Stand-in for the H5 container's start-parameter keys that the stand-in reads.
package com.alipay.mobile.h5container.api;

public final class H5Param {
    public static final String URL = "url";
    public static final String APP_ID = "appId";
    public static final String LONG_URL = "u";

    private H5Param() {
    }
}
