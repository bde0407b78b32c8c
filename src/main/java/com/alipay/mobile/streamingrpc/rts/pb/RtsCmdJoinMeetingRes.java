/*
 * Wire message for the reply to a join request: a success flag under tag 1 and a result-code
 * string under tag 2. Fields start null and are set through fillTagValue or copied from another
 * reply. equals and hashCode both cover the two fields, and the hash is cached after its first
 * non-zero computation.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdJoinMeetingRes extends Message {
    /**
     * The constructors do not preset fields to these defaults, so an unset field reads null.
     */
    public static final String DEFAULT_RESULT_CODE = "";
    public static final Boolean DEFAULT_SUCCESS = Boolean.valueOf(false);
    public static final int TAG_RESULT_CODE = 2;
    public static final int TAG_SUCCESS = 1;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public String result_code;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.BOOL)
    public Boolean success;

    public RtsCmdJoinMeetingRes(RtsCmdJoinMeetingRes message) {
        super(message);
        if (message != null) {
            this.success = message.success;
            this.result_code = message.result_code;
        }
    }

    public RtsCmdJoinMeetingRes() {
    }

    /**
     * Unknown tags leave the message unchanged; a value of the wrong type for tag 1 or 2 throws
     * ClassCastException.
     */
    public RtsCmdJoinMeetingRes fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_SUCCESS:
                this.success = (Boolean) value;
                break;
            case TAG_RESULT_CODE:
                this.result_code = (String) value;
                break;
        }
        return this;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RtsCmdJoinMeetingRes) {
            RtsCmdJoinMeetingRes o = (RtsCmdJoinMeetingRes) other;
            return equals(this.success, o.success) && equals(this.result_code, o.result_code);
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
        // Combines the fields as success*37 + result_code, with a null field counting as 0. For
        // example, true and "OK" give 1231*37 + 2524 = 48071.
        int hashCode = (this.success != null ? this.success.hashCode() : 0) * 37;
        if (this.result_code != null) {
            i = this.result_code.hashCode();
        }
        result = hashCode + i;
        this.hashCode = result;
        return result;
    }
}
