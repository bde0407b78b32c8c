/*
 * Adapts the plugin HTTP client's callback to the loader's Requester.Callback: a response body
 * becomes a LoaderResponse stream, and a failure becomes a code and a text.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.httpclient.RequestCallback;

import java.io.ByteArrayInputStream;

import loader.LoaderResponse;
import loader.Requester;

/** Hands the answer of a POST made for the plugin loader on to the loader's callback. */
public class PostCallback implements RequestCallback<LoaderResponse> {
    private final Requester.Callback listener;

    public PostCallback(Requester.Callback listener) {
        this.listener = listener;
    }

    @Override
    public LoaderResponse parse(HttpResponse response) {
        // A response without data yields an empty stream of length 0 instead of failing.
        byte[] data = response.data == null ? new byte[0] : response.data;
        return new LoaderResponse(new ByteArrayInputStream(data), data.length);
    }

    @Override
    public void onSuccess(LoaderResponse result) {
        listener.onResponse(result);
    }

    @Override
    public void onFailure(HttpResponse response) {
        // When the response carries no error, the text is built from the status code, for example
        // http 404.
        listener.onFailure(response.statusCode, response.error != null ? response.error.toString() : "http " + response.statusCode);
    }
}
