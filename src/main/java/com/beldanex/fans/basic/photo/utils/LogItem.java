package com.beldanex.fans.basic.photo.utils;

import com.mpaas.mas.adapter.api.MPLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One behaviour-log record of the photo module: a seed id (e.g. "UC-MM-C502"), its kind, its
 * business type, positional params and named extra params. log sends it as an MAS event under the
 * seed id, with the params as param1..paramN beside the extras.
 */
public class LogItem {
    private final String seedId;
    private final String type;
    private final String bizType;
    private final String[] params;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public LogItem(String seedId, String type, String bizType, String... params) {
        this.seedId = seedId;
        this.type = type;
        this.bizType = bizType;
        this.params = params;
    }

    public void addExtParam(String key, String value) {
        extParams.put(key, value);
    }

    public void log(LogItem item) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", item.type);
        for (int i = 0; i < item.params.length; i++) {
            map.put("param" + (i + 1), item.params[i]);
        }
        map.putAll(item.extParams);
        MPLogger.event(item.seedId, item.bizType, map);
    }
}
