/*
 * Three principal kinds, MEMBER, MEETING and TOPIC, numbered 0 to 2 for Wire encoding through
 * getValue.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

public enum RtsPrincipalType implements ProtoEnum {
    MEMBER(0),
    MEETING(1),
    TOPIC(2);

    private final int value;

    private RtsPrincipalType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
