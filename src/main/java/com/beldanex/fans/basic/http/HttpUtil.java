/*
 * Sends a JSON POST on OkHttp's own threads and hands the outcome back to the main thread through
 * one shared Handler. One static client serves every call, and each OkHttp callback wraps the
 * caller's CallBackString in a posted task, so the caller's code never runs on a network thread.
 */
package com.beldanex.fans.basic.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP requests outside the mPaaS gateway, answered on the main thread.
 */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** POSTs the JSON body; a failed connection or a non-2xx status goes to onFailure (-1 or the status). */
    public static void postJson(String url, String json, final CallBackUtil.CallBackString callBack) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callBack.onFailure(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read to a string before close, because it can be read only once and
                // not after the response is closed; a response with no body counts as an empty
                // string.
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                MAIN.post(() -> {
                    // Only statuses 200 through 299 count as success; for example, a 404 reaches
                    // onFailure with code 404 and the error body as its message.
                    if (code >= 200 && code < 300) {
                        callBack.onResponse(body);
                    } else {
                        callBack.onFailure(code, body);
                    }
                });
            }
        });
    }
}
