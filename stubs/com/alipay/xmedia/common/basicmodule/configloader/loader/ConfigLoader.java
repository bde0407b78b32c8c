// Stand-in for the xmedia config loader: remote config values are the strings the host stored
// in the application's "xmedia_config" preferences, read by key; keys must be registered first.
package com.alipay.xmedia.common.basicmodule.configloader.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.xmedia.common.basicmodule.configloader.loader.been.ConfigRegisterParams;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigLoader {
    public static final String PREFS_NAME = "xmedia_config";
    private static final ConfigLoader INS = new ConfigLoader();
    private final Map<String, ConfigRegisterParams> mRegistered = new ConcurrentHashMap<>();

    public static ConfigLoader getIns() {
        return INS;
    }

    public void registerConfig(ConfigRegisterParams params) {
        if (params != null && params.key != null) {
            mRegistered.put(params.key, params);
        }
    }

    public <T> T getConfig(String key, Class<T> type, T defaultValue) {
        Context context = AppUtils.getApplicationContext();
        if (key == null || context == null || !mRegistered.containsKey(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Object value = prefs.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
