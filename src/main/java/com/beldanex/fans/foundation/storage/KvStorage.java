/*
 * Hands out one KvStorage per group name, cached in a static map under the class lock, with a null
 * or empty name folded into the default group; every static factory ends in getInstance(String).
 * Each read or write opens the group's SharedPreferences through the app context on that call, so
 * the context holder must be set before the first use. Writes go through apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.beldanex.fans.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldanex.fans.basic.util.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's key-value store: named groups of string, boolean and int values kept in the app's
 * shared preferences file of the group's name, which code may also read directly. One instance
 * per group name; the unnamed store is the default group.
 */
public class KvStorage {
    /**
     * getInstance(), getInstance(null), getInstance("") and getInstance("default") all return this
     * one instance.
     */
    static final String DEFAULT_NAME = "default";
    /**
     * Guarded by the synchronized getInstance; entries are never removed, so an instance lives as
     * long as the process.
     */
    private static final Map<String, KvStorage> sStores = new HashMap<>();

    private final String name;

    private KvStorage(String name) {
        this.name = name;
    }

    public static synchronized KvStorage getInstance(String name) {
        String key = name == null || name.isEmpty() ? DEFAULT_NAME : name;
        KvStorage store = sStores.get(key);
        if (store == null) {
            store = new KvStorage(key);
            sStores.put(key, store);
        }
        return store;
    }

    public static KvStorage getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static KvStorage instance() {
        return getInstance();
    }

    public static KvStorage shared() {
        return getInstance();
    }

    public static KvStorage named(String name) {
        return getInstance(name);
    }

    public static KvStorage open(String name) {
        return getInstance(name);
    }

    public static KvStorage of(String name) {
        return getInstance(name);
    }

    public static KvStorage getStore(String name) {
        return getInstance(name);
    }

    private SharedPreferences prefs() {
        // Looked up on each call rather than kept in a field; Android returns the same
        // SharedPreferences object for the same name within a process.
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public String getStringOr(String key, String defValue) {
        return getString(key, defValue);
    }

    public String get(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        // With apply a read right after sees the new value, but a failed disk write is not
        // reported to the caller.
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /**
     * fromPrivate tells whether the value comes from the app itself or from a page; both are
     * stored in the group alike.
     */
    public void put(String key, String value, boolean fromPrivate) {
        putString(key, value);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0; a key stored under another type makes SharedPreferences throw
        // ClassCastException.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * fromPrivate as in {@link #put(String, String, boolean)}.
     */
    public void putLong(String key, long value, boolean fromPrivate) {
        putLong(key, value);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public void remove(String key) {
        // Removing a key that is not present changes nothing.
        prefs().edit().remove(key).apply();
    }
}
