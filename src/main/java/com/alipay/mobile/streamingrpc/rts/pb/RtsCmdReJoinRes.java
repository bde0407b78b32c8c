/*
 * Wire message answering a rejoin, with the same four fields and tags as the reconnect response: a
 * required success flag and result code, then optional low- and high-priority sync points. Fields
 * start null and are set one tag at a time through fillTagValue or copied from another response.
 * equals and hashCode both walk the fields in tag order, and the hash is cached in the inherited
 * field once it is non-zero.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdReJoinRes extends Message {
    /**
     * These defaults are not copied into fields by either constructor, and the high-priority
     * default shares the same boxed zero as the low one.
     */
    public static final Long DEFAULT_LOW_PRIORITY_SYNC_POINT = Long.valueOf(0);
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

    public RtsCmdReJoinRes(RtsCmdReJoinRes message) {
        super(message);
        if (message != null) {
            this.success = message.success;
            this.result_code = message.result_code;
            this.low_priority_sync_point = message.low_priority_sync_point;
            this.high_priority_sync_point = message.high_priority_sync_point;
        }
    }

    public RtsCmdReJoinRes() {
    }

    /**
     * Each tag from 1 to 4 casts the value to that field's type, so a wrong type throws
     * ClassCastException; unknown tags return the message unchanged.
     */
    public RtsCmdReJoinRes fillTagValue(int tag, Object value) {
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
        if (other instanceof RtsCmdReJoinRes) {
            RtsCmdReJoinRes o = (RtsCmdReJoinRes) other;
            // Comparison stops at the first mismatch in tag order, and a null field matches only
            // another null field.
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
        // Follows ((success*37 + result_code)*37 + low)*37 + high, with nulls as 0. For example,
        // false (1237) with "OK" (2524) and no sync points gives ((45769 + 2524)*37)*37 =
        // 66113117.
        int hashCode = (this.success != null ? this.success.hashCode() : 0) * 37;
        if (this.result_code != null) {
            i = this.result_code.hashCode();
        }
        hashCode = (((hashCode + i) * 37) + (this.low_priority_sync_point != null ? this.low_priority_sync_point.hashCode() : 0)) * 37;
        result = hashCode + (this.high_priority_sync_point != null ? this.high_priority_sync_point.hashCode() : 0);
        this.hashCode = result;
        return result;
    }
}
