/*
 * Network kinds as Wire enum numbers. NETWORK_5G is 6, after NETWORK_UNKNOWN's 5, so the numbers
 * follow declaration order.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

public enum RtsNetworkType implements ProtoEnum {
    NETWORK_UNREACHABLE(0),
    NETWORK_2G(1),
    NETWORK_3G(2),
    NETWORK_4G(3),
    NETWORK_WIFI(4),
    NETWORK_UNKNOWN(5),
    NETWORK_5G(6);

    private final int value;

    private RtsNetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
