/*
 * Protocol-buffer message, built on Wire's Message, that carries one 64-bit meeting id for a join
 * request. An instance starts empty and is filled through fillTagValue, or is copied from another
 * request. equals compares the id, and hashCode caches its result in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdJoinMeetingReq extends Message {
    public static final Long DEFAULT_MEETING_ID = Long.valueOf(0);
    public static final int TAG_MEETING_ID = 1;
    @ProtoField(label = Label.REQUIRED, tag = TAG_MEETING_ID, type = Datatype.INT64)
    public Long meeting_id;

    public RtsCmdJoinMeetingReq(RtsCmdJoinMeetingReq message) {
        super(message);
        if (message != null) {
            this.meeting_id = message.meeting_id;
        }
    }

    public RtsCmdJoinMeetingReq() {
    }

    /**
     * Stores the value only for tag 1; other tags are ignored, and a value that is not a Long
     * throws ClassCastException.
     */
    public RtsCmdJoinMeetingReq fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_MEETING_ID:
                this.meeting_id = (Long) value;
                break;
        }
        return this;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RtsCmdJoinMeetingReq) {
            return equals(this.meeting_id, ((RtsCmdJoinMeetingReq) other).meeting_id);
        }
        return false;
    }

    /**
     * A result of 0 is never cached, so it is recomputed on every call. A null id lands there, and
     * so does -1, because Long.hashCode folds -1 to 0.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int i;
        if (this.meeting_id != null) {
            i = this.meeting_id.hashCode();
        } else {
            i = 0;
        }
        this.hashCode = i;
        return i;
    }
}
