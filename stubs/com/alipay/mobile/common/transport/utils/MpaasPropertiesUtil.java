// Stand-in for the mPaaS transport's properties reader: the manifest's mPaaS settings, as the
// logging one reads them.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public class MpaasPropertiesUtil {
    public static String getWorkspaceId(Context context) {
        return com.alipay.mobile.common.logging.util.MpaasPropertiesUtil.getWorkspaceId(context);
    }
}
