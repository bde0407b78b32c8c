// Stand-in for the mPaaS storage preferences manager: one APSharedPreferences per group name, kept
// in Android's SharedPreferences of that name.
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesManager implements APSharedPreferences {
    private static final Map<String, SharedPreferencesManager> INSTANCES = new HashMap<>();

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPreferencesManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesManager getInstance(Context context, String group) {
        return getInstance(context, group, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesManager getInstance(Context context, String group, int mode) {
        if (context == null || group == null) {
            return null;
        }
        SharedPreferencesManager manager = INSTANCES.get(group);
        if (manager == null) {
            manager = new SharedPreferencesManager(context.getApplicationContext().getSharedPreferences(group, mode));
            INSTANCES.put(group, manager);
        }
        return manager;
    }

    private synchronized SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    @Override public String getString(String key, String defValue) { return preferences.getString(key, defValue); }

    @Override public int getInt(String key, int defValue) { return preferences.getInt(key, defValue); }

    @Override public long getLong(String key, long defValue) { return preferences.getLong(key, defValue); }

    @Override public float getFloat(String key, float defValue) { return preferences.getFloat(key, defValue); }

    @Override public boolean getBoolean(String key, boolean defValue) { return preferences.getBoolean(key, defValue); }

    @Override public boolean putString(String key, String value) { edit().putString(key, value); return true; }

    @Override public boolean putInt(String key, int value) { edit().putInt(key, value); return true; }

    @Override public boolean putLong(String key, long value) { edit().putLong(key, value); return true; }

    @Override public boolean putFloat(String key, float value) { edit().putFloat(key, value); return true; }

    @Override public boolean putBoolean(String key, boolean value) { edit().putBoolean(key, value); return true; }

    @Override public boolean remove(String key) { edit().remove(key); return true; }

    @Override public boolean clear() { edit().clear(); return true; }

    @Override
    public synchronized boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }
}
