// Stand-in for the mPaaS adapter's properties reader: the manifest's mPaaS settings, as the
// logging one reads them.
package com.mpaas.mpaasadapter.api;

import android.content.Context;

public class MpaasPropertiesUtil {
    public static String getWorkSpaceId(Context context) {
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getWorkspaceId(context);
    }

    public static String getAppKey(Context context) {
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getAppKey(context);
    }
}
