/*
 * Wire message answering a reconnect: a success flag and result code, both marked required, plus
 * optional low- and high-priority sync points under tags 3 and 4. Fields start null and are set
 * through fillTagValue or copied from another response. equals demands that all four match.
 * hashCode folds them in tag order and caches any non-zero result in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdReConnectRes extends Message {
    public static final Long DEFAULT_LOW_PRIORITY_SYNC_POINT = Long.valueOf(0);
    /**
     * Both sync-point defaults refer to the same boxed zero, and neither is assigned to a field by
     * the constructors.
     */
    public static final Long DEFAULT_HIGH_PRIORITY_SYNC_POINT = DEFAULT_LOW_PRIORITY_SYNC_POINT;
    public static final String DEFAULT_RESULT_CODE = "";
    public static final Boolean DEFAULT_SUCCESS = Boolean.valueOf(false);
    public static final int TAG_HIGH_PRIORITY_SYNC_POINT = 4;
    public static final int TAG_LOW_PRIORITY_SYNC_POINT = 3;
    public static final int TAG_RESULT_CODE = 2;
    public static final int TAG_SUCCESS = 1;
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long high_priority_sync_point;
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long low_priority_sync_point;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public String result_code;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.BOOL)
    public Boolean success;

    public RtsCmdReConnectRes(RtsCmdReConnectRes message) {
        super(message);
        if (message != null) {
            this.success = message.success;
            this.result_code = message.result_code;
            this.low_priority_sync_point = message.low_priority_sync_point;
            this.high_priority_sync_point = message.high_priority_sync_point;
        }
    }

    public RtsCmdReConnectRes() {
    }

    /**
     * Tags 1 to 4 select a field and cast the value to its type, throwing ClassCastException on a
     * mismatch; any other tag is ignored.
     */
    public RtsCmdReConnectRes fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_SUCCESS:
                this.success = (Boolean) value;
                break;
            case TAG_RESULT_CODE:
                this.result_code = (String) value;
                break;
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
        if (other instanceof RtsCmdReConnectRes) {
            RtsCmdReConnectRes o = (RtsCmdReConnectRes) other;
            return equals(this.success, o.success) && equals(this.result_code, o.result_code) && equals(this.low_priority_sync_point, o.low_priority_sync_point) && equals(this.high_priority_sync_point, o.high_priority_sync_point);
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
        // Builds ((success*37 + result_code)*37 + low)*37 + high, with null as 0. For example,
        // success true with nothing else set gives 1231*37^3 = 62353843.
        int hashCode = (this.success != null ? this.success.hashCode() : 0) * 37;
        if (this.result_code != null) {
            i = this.result_code.hashCode();
        }
        // Sync points hash through Long.hashCode, which XORs the high and low 32 bits, so 1L<<32
        // and 1 contribute the same term.
        hashCode = (((hashCode + i) * 37) + (this.low_priority_sync_point != null ? this.low_priority_sync_point.hashCode() : 0)) * 37;
        result = hashCode + (this.high_priority_sync_point != null ? this.high_priority_sync_point.hashCode() : 0);
        this.hashCode = result;
        return result;
    }
}
