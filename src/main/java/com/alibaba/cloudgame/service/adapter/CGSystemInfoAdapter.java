/*
 * Collects system information as key-value pairs and serializes it to a fastjson JSON string on
 * request. getSystemInfoMap returns a copy, so callers cannot change the stored map through it.
 */
package com.alibaba.cloudgame.service.adapter;

import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CGSystemInfoAdapter implements CGSystemInfoProtocol {
    private final Map<String, Object> mSystemInfoMap = new HashMap<>();

    @Override
    public String getSystemInfoJsonStr() {
        // An empty map or any serialization failure yields the literal "{}".
        try {
            if (mSystemInfoMap.size() > 0) {
                return new JSONObject(mSystemInfoMap).toString();
            }
        } catch (Exception e) {
        }
        return "{}";
    }

    @Override
    public void addParam(String key, Object val) {
        mSystemInfoMap.put(key, val);
    }

    @Override
    public void addParams(Map<String, Object> params) {
        mSystemInfoMap.putAll(params);
    }

    @Override
    public Map<String, Object> getSystemInfoMap() {
        return new HashMap<>(mSystemInfoMap);
    }

    @Override
    public void removeParams(String key) {
        mSystemInfoMap.remove(key);
    }
}
