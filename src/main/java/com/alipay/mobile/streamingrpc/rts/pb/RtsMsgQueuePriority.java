/*
 * Two queue priorities, LOW as 0 and HIGH as 1. RtsCmdServerMsg defaults to LOW.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

public enum RtsMsgQueuePriority implements ProtoEnum {
    LOW(0),
    HIGH(1);

    private final int value;

    private RtsMsgQueuePriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
