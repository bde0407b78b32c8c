/*
 * Wire message acknowledging a server position: a required queue-priority enum under tag 1 and a
 * required 64-bit sync point under tag 2. Instances are filled through fillTagValue or copied from
 * another acknowledgement. equals compares both fields, and hashCode combines them, caching the
 * first non-zero result.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdServerAck extends Message {
    /**
     * The constructors do not apply these defaults, so unset fields are null.
     */
    public static final RtsMsgQueuePriority DEFAULT_QUEUE_PRIORITY = RtsMsgQueuePriority.LOW;
    public static final Long DEFAULT_SYNC_POINT = Long.valueOf(0);
    public static final int TAG_QUEUE_PRIORITY = 1;
    public static final int TAG_SYNC_POINT = 2;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
    public RtsMsgQueuePriority queue_priority;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT64)
    public Long sync_point;

    public RtsCmdServerAck(RtsCmdServerAck message) {
        super(message);
        if (message != null) {
            this.queue_priority = message.queue_priority;
            this.sync_point = message.sync_point;
        }
    }

    public RtsCmdServerAck() {
    }

    /**
     * Tag 1 expects a RtsMsgQueuePriority and tag 2 a Long; a wrong type throws
     * ClassCastException, and other tags are ignored.
     */
    public RtsCmdServerAck fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_QUEUE_PRIORITY:
                this.queue_priority = (RtsMsgQueuePriority) value;
                break;
            case TAG_SYNC_POINT:
                this.sync_point = (Long) value;
                break;
        }
        return this;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RtsCmdServerAck) {
            RtsCmdServerAck o = (RtsCmdServerAck) other;
            return equals(this.queue_priority, o.queue_priority) && equals(this.sync_point, o.sync_point);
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
        // Gives queue_priority*37 + sync_point, with null as 0. The enum adds its identity hash,
        // so only the sync-point term is stable across processes; for example, sync_point 1L<<32
        // folds to 1 under Long.hashCode.
        int hashCode = (this.queue_priority != null ? this.queue_priority.hashCode() : 0) * 37;
        if (this.sync_point != null) {
            i = this.sync_point.hashCode();
        }
        result = hashCode + i;
        this.hashCode = result;
        return result;
    }
}
