/*
 * Pluggable JSON bridge. init and initAdapter prepare a parsing backend, the latter chosen by a
 * ParseStrategy, and the other methods convert between JSON text, string maps and typed objects.
 */
package com.ant.mobile.aspect.runtime.interfaces;

import com.ant.mobile.aspect.runtime.model.config.serializer.ParseStrategy;

import java.util.HashMap;

public interface MAJsonUtil {

    void init();

    /**
     * 支持多个解析框架初始化
     *
     * @param strategy
     */
    void initAdapter(ParseStrategy strategy);

    /**
     * json to hashmap
     *
     * @param json json
     * @return return hashmap if parse success
     */
    HashMap<String, String> jsonToHashMap(String json);

    /**
     * 对象转json
     *
     * @param obj 对象
     * @return 字符串
     */
    String objToJson(Object obj);

    /**
     * json 转对象
     *
     * @param json  json
     * @param clazz 类
     * @return 对象
     */
    <T> T jsonToObj(String json, Class<T> clazz);
}
