/*
 * Small persistent string store the runtime keeps its permission cache in; DefaultMALocalCache is
 * the SharedPreferences one.
 */
package com.ant.mobile.aspect.runtime.interfaces;

public interface MALocalCache {
    void set(String key, String value);

    String get(String key, String def);
}
