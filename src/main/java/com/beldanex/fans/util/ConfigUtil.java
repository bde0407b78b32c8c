package com.beldanex.fans.util;

import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.mpaas.configservice.adapter.api.MPConfigService;

/**
 * The app's online switches and values (the mPaaS config service): a value or the caller's default
 * when the key has none, comma-separated lists, change listeners.
 */
public class ConfigUtil {

    /** Null until the framework has registered its config service. */
    private static ConfigService service() {
        return MPConfigService.getConfigService();
    }

    public static String getConfig(String key, String defaultValue) {
        ConfigService configService = service();
        if (configService == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String value = configService.getConfig(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String getString(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    public static String getConfigValue(String key, String defaultValue) {
        return getConfig(key, defaultValue);
    }

    /**
     * Whether the comma-separated list under the key holds the value (entries like "*.b.c" match
     * any host ending so).
     */
    public static boolean isInList(String key, String value) {
        if (service() == null) {
            return false;
        }
        return OnlineConfigUtil.listContains(key, value);
    }

    public static void addListener(ConfigService.ConfigChangeListener listener) {
        ConfigService configService = service();
        if (configService != null) {
            configService.addConfigChangeListener(listener);
        }
    }

    public static void addObserver(ConfigService.ConfigChangeListener listener) {
        addListener(listener);
    }

    public static void removeListener(ConfigService.ConfigChangeListener listener) {
        ConfigService configService = service();
        if (configService != null) {
            configService.removeConfigChangeListener(listener);
        }
    }

    /**
     * Drops the values held and reads them again; listeners hear of the keys that changed.
     */
    public static void reset() {
        ConfigService configService = service();
        if (configService != null) {
            configService.loadConfigImmediately(0);
        }
    }
}
