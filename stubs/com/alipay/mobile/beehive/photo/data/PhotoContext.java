// Stand-in for the mPaaS beehive PhotoContext: shared photo lists kept by a context key, which a
// browse view names in its bundle ("contextIndex").
package com.alipay.mobile.beehive.photo.data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoContext {
    private static final Map<String, PhotoContext> CONTEXTS = new ConcurrentHashMap<>();

    public List<PhotoItem> photoList;

    public static PhotoContext get(String key) {
        return CONTEXTS.computeIfAbsent(key, k -> new PhotoContext());
    }
}
