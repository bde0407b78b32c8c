// Stand-in for the H5 container's service lookup: the H5 service and the app centre.
package com.alipay.mobile.nebula.util;

import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.appcenter.H5AppCenterService;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

public class H5ServiceUtils {

    public static H5Service getH5Service() {
        return H5ServiceImpl.getInstance();
    }

    public static H5AppCenterService getAppCenterService() {
        return H5AppCenterService.getInstance();
    }
}
