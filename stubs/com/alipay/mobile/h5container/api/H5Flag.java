// Stand-in for the H5 container's global flags; the stand-in uses the system WebView, so the core is ready.
package com.alipay.mobile.h5container.api;

public class H5Flag {
    public static volatile boolean ucReady = true;
    public static volatile boolean initUcNormal = true;
}
