// Stand-in for the uplayer SDK's OnLoadingStatusListener: told when the player starts and stops
// loading data.
package com.alipay.uplayer;

public interface OnLoadingStatusListener {
    void onStartLoading();

    void onEndLoading(Object extra);
}
