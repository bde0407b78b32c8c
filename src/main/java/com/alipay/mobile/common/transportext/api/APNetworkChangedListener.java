/*
 * Told of each network change event.
 */
package com.alipay.mobile.common.transportext.api;

public interface APNetworkChangedListener {
    void onNetworkChanged(APNetworkChangedEvent event);
}
