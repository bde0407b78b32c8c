/*
 * Stores typed configuration values in named preference files, one per group, with an in-memory
 * cache in front. Reads check the cache first and otherwise load from preferences by the requested
 * class, caching whatever they return. Writes go to preferences and refresh the cache only after
 * they succeed. The overloads without a group use the group "default".
 */
package com.beldanex.fans.foundation.storage;

import android.os.Build;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigStorageImpl implements ConfigStorageInterface {

    private static final String DEFAULT_CONFIG = "default";
    /**
     * Cache keyed by the preference file name joined to the key with no separator, so group "ui"
     * and key "theme" give "sp_fans_uitheme".
     */
    Map<String, Object> S_CONFIG_VALUES = new ConcurrentHashMap<>();

    @Override
    public <T> T getConfig(String key, Object defaultValue, Class<T> clazz) {
        return getConfig(DEFAULT_CONFIG, key, defaultValue, clazz);
    }

    @Override
    public boolean putConfig(String key, Object value, Class clazz) {
        return putConfig(DEFAULT_CONFIG, key, value, clazz);
    }

    @Override
    public <T> T getConfig(String group, String key, Object defaultValue, Class<T> clazz) {
        Object result = null;
        // An empty key returns null, not the default.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String spName = "sp_fans_" + group;
        Object valueFromCache = S_CONFIG_VALUES.get(spName + key);

        // Whatever a miss returns is cached, including the default when the preferences lack the
        // key. Later reads of the same group and key then return it without consulting preferences
        // and regardless of their own default or clazz.
        if (null == valueFromCache) {
            APSharedPreferences preferences =
                    SharedPreferencesManager.getInstance(
                            BaseUtil.getBaseContext(), spName, on9SDKInstance() ? 4 : 0);
            result = getConfig(preferences, key, defaultValue, clazz);
            result = result != null ? result : defaultValue;
            // A null result is not cached, so such a read goes to preferences again next time.
            if (result != null) {
                S_CONFIG_VALUES.put(spName + key, result);
            }
            return (T) result;
        }
        return (T) valueFromCache;
    }

    @Override
    public boolean putConfig(String group, String key, Object value, Class clazz) {
        // Unlike reads, writes also reject an empty group.
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
            return false;
        }
        String spName = "sp_fans_" + group;
        boolean isSucess = false;
        APSharedPreferences preferences =
                SharedPreferencesManager.getInstance(
                        BaseUtil.getBaseContext(), spName, on9SDKInstance() ? 4 : 0);
        isSucess = writeConfig(preferences, key, value, clazz);

        // The cache is updated only after a successful write, so a failed write keeps the previous
        // cached value.
        if (isSucess) {
            S_CONFIG_VALUES.put(spName + key, value);
        }
        return isSucess;
    }

    private Object getConfig(
            APSharedPreferences preferences, String key, Object defaultValue, Class clazz) {
        Object result = null;
        String trimKey = key;
        if (null == preferences || null == trimKey || null == clazz) {
            return defaultValue;
        }
        // A default whose runtime class differs from clazz is returned unread, e.g. an Integer
        // default with Long.class. A null default is returned unread unless clazz is String.
        if (null == defaultValue ? clazz != String.class : defaultValue.getClass() != clazz) {
            return defaultValue;
        }
        // Integer, Long, Boolean and Float use the typed getters; every other clazz is read with
        // getString.
        if (clazz == Integer.class) {
            result = preferences.getInt(trimKey, (int) defaultValue);
        } else if (clazz == Long.class) {
            result = preferences.getLong(trimKey, (long) defaultValue);
        } else if (clazz == Boolean.class) {
            result = preferences.getBoolean(trimKey, (boolean) defaultValue);
        } else if (clazz == Float.class) {
            result = preferences.getFloat(trimKey, (float) defaultValue);
        } else {
            result = preferences.getString(trimKey, (String) defaultValue);
        }
        return result;
    }

    private boolean writeConfig(
            APSharedPreferences preferences, String key, Object value, Class clazz) {
        boolean result = false;
        String trimKey = key;
        if (null == preferences || null == trimKey || null == clazz) {
            return result;
        }
        // The value's runtime class must equal clazz exactly; a mismatch writes nothing and
        // returns false.
        if (value.getClass() != clazz) {
            return result;
        }
        if (clazz == Integer.class) {
            result = preferences.putInt(trimKey, (int) value);
        } else if (clazz == Long.class) {
            result = preferences.putLong(trimKey, (long) value);
        } else if (clazz == Boolean.class) {
            result = preferences.putBoolean(trimKey, (boolean) value);
        } else if (clazz == Float.class) {
            result = preferences.putFloat(trimKey, (float) value);
        } else {
            result = preferences.putString(trimKey, (String) value);
        }
        // Commit is called only when the put reported success.
        if (result) {
            preferences.commit();
        }
        return result;
    }

    /**
     * True on API level 9 and above; it selects the mode argument passed to
     * SharedPreferencesManager.getInstance.
     */
    private boolean on9SDKInstance() {
        return Build.VERSION.SDK_INT >= 9;
    }

}
