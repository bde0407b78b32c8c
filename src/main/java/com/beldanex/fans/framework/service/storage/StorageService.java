/*
 * Reads and writes a T addressed by a path and a key.
 */
package com.beldanex.fans.framework.service.storage;

public interface StorageService<T> {

    T readObject(String path, String key) throws Exception;

    void write(T inputClass, String path, String key) throws Exception;

}
