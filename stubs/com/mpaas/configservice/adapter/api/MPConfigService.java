// Stand-in for the mPaaS config adapter: static access to the framework's ConfigService.
package com.mpaas.configservice.adapter.api;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MPConfigService {
    public static ConfigService getConfigService() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
    }

    public static String getConfig(String key) {
        return getConfigService().getConfig(key);
    }

    public static void loadConfigImmediately(long delay) {
        getConfigService().loadConfigImmediately(delay);
    }
}
