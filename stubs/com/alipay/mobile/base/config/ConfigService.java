// Stand-in for the mPaaS config service: the app's switches and values, read from a settings file
// that ships with the app (res/raw/mpaas_config, "key=value" lines), with listeners told when a
// reload changes the value of a key they watch.
package com.alipay.mobile.base.config;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigService {
    /** The name of the settings file in res/raw. */
    public static final String CONFIG_RESOURCE = "mpaas_config";
    private static final String TAG = "ConfigService";

    public interface ConfigChangeListener {
        List<String> getKeys();

        void onConfigChange(String key, String value);
    }

    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Map<String, String> values;

    public String getConfig(String key) {
        if (values == null) {
            loadConfigImmediately(0);
        }
        return values.get(key);
    }

    /** Reads the settings file again now; listeners hear of each of their keys whose value changed. */
    public synchronized void loadConfigImmediately(long delay) {
        Map<String, String> old = values;
        Map<String, String> fresh = read();
        values = fresh;
        if (old == null) {
            return;
        }
        for (ConfigChangeListener listener : listeners) {
            List<String> keys = listener.getKeys();
            if (keys == null) {
                continue;
            }
            for (String key : keys) {
                if (!Objects.equals(old.get(key), fresh.get(key))) {
                    listener.onConfigChange(key, fresh.get(key));
                }
            }
        }
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConfigChangeListener(ConfigChangeListener listener) {
        listeners.remove(listener);
    }

    private static Map<String, String> read() {
        Map<String, String> map = new HashMap<>();
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (context == null) {
            return map;
        }
        int id = context.getResources().getIdentifier(CONFIG_RESOURCE, "raw", context.getPackageName());
        if (id == 0) {
            return map;
        }
        Properties properties = new Properties();
        try (InputStream in = context.getResources().openRawResource(id)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "cannot read the settings file", e);
        }
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }
}
