/*
 * Wire message with no fields, so every instance equals every other and all hash to 0;
 * fillTagValue ignores every tag and returns the same instance.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;

public final class RtsCmdKickOut extends Message {

    public RtsCmdKickOut(RtsCmdKickOut message) {
        super(message);
    }

    public RtsCmdKickOut() {
    }

    public RtsCmdKickOut fillTagValue(int tag, Object value) {
        return this;
    }

    public boolean equals(Object other) {
        return other instanceof RtsCmdKickOut;
    }

    public int hashCode() {
        return 0;
    }
}
