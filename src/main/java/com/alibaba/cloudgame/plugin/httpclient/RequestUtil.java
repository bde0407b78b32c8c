/*
 * Builds one HTTP request as a Runnable and runs it in the background through DetectExecutor when
 * execute is called. The constructor chooses the GET or POST task, and HttpRequestSender sends it.
 * A status of 200 goes through the callback's parse and onSuccess, and any other status goes to
 * onFailure with the raw response.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import android.text.TextUtils;

import com.alibaba.cloudgame.service.utils.DetectExecutor;

import java.util.Map;

public class RequestUtil {

    private Runnable task;

    /**
     * type must be non-null and exactly "GET" or "POST". Any other value leaves the task null, so
     * execute does nothing. For POST no JSON data is passed, so the body always comes from
     * requestMap.
     */
    public RequestUtil(String type, String url, String ip, Map<String, String> requestMap, Map<String, String> headerMap, RequestCallback listener) {
        if (type.equals("GET")) {
            createTask(url, ip, requestMap, headerMap, listener);
        } else if (type.equals("POST")) {
            createTask(url, ip, requestMap, null, headerMap, listener);
        }
    }

    private void createTask(final String url, final String ip, final Map<String, String> paramsMap, final Map<String, String> headerMap, final RequestCallback callBack) {
        task = new Runnable() {
            public void run() {
                HttpRequestSender httpRequestSender = new HttpRequestSender();
                HttpResponse response = httpRequestSender.send(getUrl(url, paramsMap), ip, headerMap);
                if (response.statusCode == 200) {
                    callBack.onSuccess(callBack.parse(response));
                } else {
                    callBack.onFailure(response);
                }
            }
        };
    }

    private void createTask(final String url, final String ip, final Map<String, String> paramsMap, final String jsonData, final Map<String, String> headerMap, final RequestCallback callBack) {
        task = new Runnable() {
            public void run() {
                HttpRequestSender httpRequestSender = new HttpRequestSender();
                HttpResponse response;
                String data = null;
                String contentType = null;
                // A non-null parameter map takes precedence over jsonData. Its entries are joined
                // as key=value pairs with '&' in map order and without encoding, so {a=1, b=2}
                // gives "a=1&b=2".
                if (paramsMap != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    boolean isFirst = true;
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            stringBuilder.append("&");
                        }
                        stringBuilder.append(entry.getKey());
                        stringBuilder.append("=");
                        stringBuilder.append(entry.getValue());
                    }
                    data = stringBuilder.toString();
                } else if (!TextUtils.isEmpty(jsonData)) {
                    data = jsonData;
                }

                // A JSON content type is set only when the body is jsonData; a form body is sent
                // with a null content type.
                if (paramsMap == null && !TextUtils.isEmpty(jsonData)) {
                    contentType = "application/json;charset=utf-8";
                }
                response = httpRequestSender.send(url, ip, data, contentType, headerMap);
                if (response.statusCode == 200) {
                    callBack.onSuccess(callBack.parse(response));
                } else {
                    callBack.onFailure(response);
                }
            }
        };
    }

    public void execute() {
        if (task != null) {
            DetectExecutor.asynExecute(task);
        }
    }


    private String getUrl(String url, Map<String, String> paramsMap) {
        if (paramsMap != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url).append("?");

            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (entry != null) {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }

            url = stringBuilder.substring(0, stringBuilder.length() - 1);
        }

        return url;
    }
}
