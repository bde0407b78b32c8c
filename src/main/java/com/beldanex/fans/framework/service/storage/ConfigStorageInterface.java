/*
 * Contract for typed reads and writes of named config values, optionally under a group; reads take
 * a default value and a target class, writes return a boolean.
 */
package com.beldanex.fans.framework.service.storage;

public interface ConfigStorageInterface {

    String S_CONFIG_PREFIX = "sp_fans_";

    <T> T getConfig(String configName, Object defaultValue, Class<T> returnClass);

    <T> T getConfig(String configGroupName, String configName, Object defaultValue, Class<T> returnClass);

    boolean putConfig(String configName, Object value, Class valueClass);

    boolean putConfig(String configGroupName, String configName, Object value, Class valueClass);

}
