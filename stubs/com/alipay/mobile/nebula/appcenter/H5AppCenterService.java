// Stand-in for the H5 container's app-centre service: hands out package handles.
package com.alipay.mobile.nebula.appcenter;

public class H5AppCenterService {

    private static final H5AppCenterService INSTANCE = new H5AppCenterService();

    public static H5AppCenterService getInstance() {
        return INSTANCE;
    }

    public H5App getH5App() {
        return new H5App();
    }
}
