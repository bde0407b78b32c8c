/*
 * Decides from the remote config key android_web_3d_downgrade_config whether the current
 * Build.MODEL is listed, and returns 1 if so and 0 otherwise, including when the key is empty.
 */
package com.beldanex.fans.basic.util;

import android.os.Build;

import com.mpaas.configservice.adapter.api.MPConfigService;

public class DowngradeManager {
    public static int getDowngradeResult(String workSpaceId) {
        boolean result = false;
        String cloudValue = MPConfigService.getConfig("android_web_3d_downgrade_config");
        if (!StringUtils.isEmpty(cloudValue)) {
            if (cloudValue.contains(";")) {
                String[] cloudGroup = cloudValue.split(";");
                if (StringUtils.isEmpty(workSpaceId)) {
                    workSpaceId = "0";
                }
                for (String modelGroup : cloudGroup) {
                    // This is a prefix test on the workspace id, and when several groups match,
                    // the last one decides because result is overwritten.
                    if (modelGroup.startsWith(workSpaceId)) {
                        result = modelGroup.contains(Build.MODEL);
                    }
                }
            } else {
                result = cloudValue.contains(Build.MODEL);
            }
        }
        return result ? 1 : 0;
    }
}
