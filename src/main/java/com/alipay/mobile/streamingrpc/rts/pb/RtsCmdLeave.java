/*
 * Field-less Wire message: any two instances are equal and hash to 0, and fillTagValue accepts any
 * tag without changing anything.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;

public final class RtsCmdLeave extends Message {

    public RtsCmdLeave(RtsCmdLeave message) {
        super(message);
    }

    public RtsCmdLeave() {
    }

    public RtsCmdLeave fillTagValue(int tag, Object value) {
        return this;
    }

    public boolean equals(Object other) {
        return other instanceof RtsCmdLeave;
    }

    public int hashCode() {
        return 0;
    }
}
