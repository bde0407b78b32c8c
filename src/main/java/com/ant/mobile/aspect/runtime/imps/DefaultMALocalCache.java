/*
 * Keeps string values in a private SharedPreferences file named MALocalCache. set writes a value
 * and get reads it back, returning the given default when the key is absent.
 */
package com.ant.mobile.aspect.runtime.imps;

import android.content.Context;
import android.content.SharedPreferences;

import com.ant.mobile.aspect.runtime.interfaces.MALocalCache;

public class DefaultMALocalCache implements MALocalCache {
    private static final String PREFERENCES_NAME = "MALocalCache";
    private final SharedPreferences sharedPreferences;
    public DefaultMALocalCache(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void set(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // that follows already sees the new value.
        editor.apply();
    }

    @Override
    public String get(String key, String def) {
        return sharedPreferences.getString(key, def);
    }
}
