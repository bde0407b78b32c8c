/*
 * Wire message asking to rejoin, carrying two optional 64-bit sync points: low priority under tag
 * 1 and high priority under tag 2. Fields are filled through fillTagValue or copied from another
 * request. equals compares both points, and hashCode combines them in tag order, caching the
 * result once it is non-zero.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdReJoinReq extends Message {
    public static final Long DEFAULT_LOW_PRIORITY_SYNC_POINT = Long.valueOf(0);
    public static final Long DEFAULT_HIGH_PRIORITY_SYNC_POINT = DEFAULT_LOW_PRIORITY_SYNC_POINT;
    public static final int TAG_HIGH_PRIORITY_SYNC_POINT = 2;
    public static final int TAG_LOW_PRIORITY_SYNC_POINT = 1;
    /**
     * The high field is declared first, but every method orders the fields by tag, low before
     * high.
     */
    @ProtoField(tag = TAG_HIGH_PRIORITY_SYNC_POINT, type = Datatype.INT64)
    public Long high_priority_sync_point;
    @ProtoField(tag = TAG_LOW_PRIORITY_SYNC_POINT, type = Datatype.INT64)
    public Long low_priority_sync_point;

    public RtsCmdReJoinReq(RtsCmdReJoinReq message) {
        super(message);
        if (message != null) {
            this.low_priority_sync_point = message.low_priority_sync_point;
            this.high_priority_sync_point = message.high_priority_sync_point;
        }
    }

    public RtsCmdReJoinReq() {
    }

    /**
     * Values for tag 1 or 2 must be Long or the cast throws ClassCastException; other tags change
     * nothing.
     */
    public RtsCmdReJoinReq fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_LOW_PRIORITY_SYNC_POINT:
                this.low_priority_sync_point = (Long) value;
                break;
            case TAG_HIGH_PRIORITY_SYNC_POINT:
                this.high_priority_sync_point = (Long) value;
                break;
        }
        return this;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RtsCmdReJoinReq) {
            RtsCmdReJoinReq o = (RtsCmdReJoinReq) other;
            return equals(this.low_priority_sync_point, o.low_priority_sync_point) && equals(this.high_priority_sync_point, o.high_priority_sync_point);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int i = 0;
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Computes low*37 + high; low 10 and high 20 give 370 + 20 = 390. When both are null the
        // result is 0, which is never cached and so is recomputed on every call.
        int hashCode = (this.low_priority_sync_point != null ? this.low_priority_sync_point.hashCode() : 0) * 37;
        if (this.high_priority_sync_point != null) {
            i = this.high_priority_sync_point.hashCode();
        }
        result = hashCode + i;
        this.hashCode = result;
        return result;
    }
}
