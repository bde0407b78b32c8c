package com.beldanex.fans.basic.http;

/**
 * Callbacks of HttpUtil requests; both run on the main thread.
 */
public class CallBackUtil {

    public interface CallBackString {
        void onFailure(int errorCode, String errorMessage);

        void onResponse(String response);
    }
}
