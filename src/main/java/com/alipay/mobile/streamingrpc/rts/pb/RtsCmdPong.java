/*
 * Empty Wire message in which equality is decided by type alone, the hash is always 0, and
 * fillTagValue leaves the instance untouched.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;

public final class RtsCmdPong extends Message {

    public RtsCmdPong(RtsCmdPong message) {
        super(message);
    }

    public RtsCmdPong() {
    }

    public RtsCmdPong fillTagValue(int tag, Object value) {
        return this;
    }

    public boolean equals(Object other) {
        return other instanceof RtsCmdPong;
    }

    public int hashCode() {
        return 0;
    }
}
