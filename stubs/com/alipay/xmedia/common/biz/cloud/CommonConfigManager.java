// Stand-in for the xmedia SDK's CommonConfigManager: the log config (unavailability report
// switches and thresholds), read as JSON from the config loader under APMULTIMEDIA_LOG_CONF.
package com.alipay.xmedia.common.biz.cloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;
import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;

public class CommonConfigManager {
    private static final String LOG_CONF_KEY = "APMULTIMEDIA_LOG_CONF";

    static {
        ConfigLoader.getIns().registerConfig(ConfigRegisterParams.newBuilder(String.class)
                .key(LOG_CONF_KEY).needSync(true).build());
    }

    public static LogConf getLogConf() {
        String raw = ConfigLoader.getIns().getConfig(LOG_CONF_KEY, String.class, "");
        if (!TextUtils.isEmpty(raw)) {
            try {
                LogConf conf = JSON.parseObject(raw, LogConf.class);
                if (conf != null) {
                    return conf;
                }
            } catch (Throwable ignored) {
            }
        }
        return new LogConf();
    }

    public static class LogConf {
        /** 1: report unavailability with details as it happens; else count per name. */
        public int uaswitch = 0;
        /** 1: count the non-sensitive sub types before reporting them. */
        public int uaNewSwitch = 0;
        /** Observation period in ms before a counted failure is reported. */
        public long reportPeriod = 10 * 60 * 1000L;
        /** Failures within the period needed to report. */
        public int maxErrorCount = 3;
        /** Sub types counted on the non-sensitive path, comma separated. */
        public String nonSensitiveSubTypes = "";
    }
}
