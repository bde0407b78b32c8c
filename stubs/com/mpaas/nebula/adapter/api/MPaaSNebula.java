// Stand-in for mPaaS Nebula's instance access to the offline-package provider.
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;

public class MPaaSNebula {

    private static final MPaaSNebula INSTANCE = new MPaaSNebula();

    public static MPaaSNebula getInstance() {
        return INSTANCE;
    }

    public H5AppProvider getH5AppProvider() {
        return H5Utils.getProvider(H5AppProvider.class.getName());
    }
}
