/*
 * Wire message without fields; all instances compare equal with hash 0, and fillTagValue discards
 * whatever tag and value it receives.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;

public final class RtsCmdPing extends Message {

    public RtsCmdPing(RtsCmdPing message) {
        super(message);
    }

    public RtsCmdPing() {
    }

    public RtsCmdPing fillTagValue(int tag, Object value) {
        return this;
    }

    public boolean equals(Object other) {
        return other instanceof RtsCmdPing;
    }

    public int hashCode() {
        return 0;
    }
}
