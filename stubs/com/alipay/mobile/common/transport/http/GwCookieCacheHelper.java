// Stand-in for the mPaaS gateway cookie cache: cookies per top domain, kept in memory, which the
// RPC layer would send with its requests.
package com.alipay.mobile.common.transport.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GwCookieCacheHelper {
    public static final Map<String, Map<String, String>> cookieCacheMaps = new ConcurrentHashMap<>();

    /** Parses "a=1; b=2" into the map. */
    public static void cookieStringToMap(String cookie, Map<String, String> map) {
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    public static void setCookies(String domain, Map<String, String> cookies) {
        Map<String, String> cached = cookieCacheMaps.get(domain);
        if (cached == null) {
            cached = new HashMap<>();
            cookieCacheMaps.put(domain, cached);
        }
        cached.putAll(cookies);
    }
}
