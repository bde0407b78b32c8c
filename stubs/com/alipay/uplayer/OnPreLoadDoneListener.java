// Stand-in for the player SDK's OnPreLoadDoneListener: told when a url's preload ends.
package com.alipay.uplayer;

public interface OnPreLoadDoneListener {
    void onPreloadSuccess(String url);

    void onPreloadFail(String url);
}
