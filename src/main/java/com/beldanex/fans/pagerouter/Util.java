/*
 * Static helpers that copy a Uri's query parameters into a map and then into intent string extras.
 */
package com.beldanex.fans.pagerouter;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Util {
    public static Map<String, String> getQueryMap(Uri uri) {
        Set<String> queryNames = uri.getQueryParameterNames();
        // Returns null rather than an empty map when the uri has no query; a repeated key keeps
        // only the single value getQueryParameter gives for it.
        if (queryNames.size() > 0) {
            Map<String, String> query = new HashMap<>();
            for (String key : queryNames) {
                query.put(key, uri.getQueryParameter(key));
            }
            return query;
        }
        return null;
    }

    /**
     * Each entry becomes a String extra, replacing any extra with the same key; a null intent or
     * map does nothing.
     */
    public static void addQuery2Intent(Intent intent, Map<String, String> query) {
        if (intent != null && query != null) {
            Set<String> keys = query.keySet();
            for (String key : keys) {
                intent.putExtra(key, query.get(key));
            }
        }
    }
}
