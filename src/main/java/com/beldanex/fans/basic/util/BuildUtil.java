package com.beldanex.fans.basic.util;

import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil;

/**
 * What kind of build runs: a debuggable build, or a test build (one set up for the "dev" or "pre"
 * workspace of the mobile framework).
 */
public class BuildUtil {

    public static boolean isDebugBuild() {
        return AppContextHolder.debuggable;
    }

    public static boolean isDebug() {
        return isDebugBuild();
    }

    public static boolean isTestBuild() {
        if (AppContextHolder.getContext() == null) {
            return false;
        }
        String workspaceId = MpaasPropertiesUtil.getWorkspaceId(AppContextHolder.getContext());
        return "dev".equals(workspaceId) || "pre".equals(workspaceId);
    }
}
