// Stand-in for the cloud-game SDK's request callback: parses a 200 answer, or hears of a failure.
package com.alibaba.cloudgame.plugin.httpclient;

public interface RequestCallback<T> {
    T parse(HttpResponse response);

    void onSuccess(T result);

    void onFailure(HttpResponse response);
}
