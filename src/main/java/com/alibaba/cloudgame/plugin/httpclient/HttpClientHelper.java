package com.alibaba.cloudgame.plugin.httpclient;

import java.util.Map;

/** Sends the plugin loader's requests through RequestUtil on the detection executor. */
public class HttpClientHelper {
    /** The headers go along as request headers and the body is empty. */
    public static void post(String url, String ip, Map<String, String> headers, RequestCallback callback) {
        new RequestUtil("POST", url, ip, null, headers, callback).execute();
    }

    public static void get(String url, String ip, Map<String, String> headers, RequestCallback callback) {
        new RequestUtil("GET", url, ip, null, headers, callback).execute();
    }
}
