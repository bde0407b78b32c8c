/*
 * Supplies a JSON utility whose three conversions always return null and whose initAdapter and
 * init do nothing. Callers get null from every conversion whatever the input, so they must handle
 * it.
 */
package com.ant.mobile.aspect.runtime.imps;

import com.ant.mobile.aspect.runtime.interfaces.MAJsonUtil;
import com.ant.mobile.aspect.runtime.model.config.serializer.ParseStrategy;

import java.util.HashMap;

public class DefaultMAJsonUtil implements MAJsonUtil {
    @Override
    public <T> T jsonToObj(String content, Class<T> clz) {
        return null;
    }

    @Override
    public HashMap<String, String> jsonToHashMap(String content) {
        return null;
    }

    @Override
    public String objToJson(Object obj) {
        return null;
    }

    @Override
    public void initAdapter(ParseStrategy strategy) {

    }

    @Override
    public void init() {

    }
}
