/*
 * Holds one server-to-client batch of RtsMsg entries as a Wire protobuf message: a required queue
 * priority and highest message id, plus an optional server timestamp and package id. A decoder
 * fills an empty instance one wire field at a time through fillTagValue, and the copy constructor
 * clones an existing message. equals and hashCode walk the same five fields in tag order. hashCode
 * keeps its result in the inherited hashCode field, so it is worked out at most once for any
 * nonzero hash.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RtsCmdServerMsg extends Message {

	/**
	 * Defaults for absent fields. Nothing in this class assigns them, so a new message keeps every
	 * field null until it is filled or copied.
	 */
	public static final RtsMsgQueuePriority DEFAULT_QUEUE_PRIORITY = RtsMsgQueuePriority.LOW;
    public static final List<RtsMsg> DEFAULT_MSGS = Collections.emptyList();
    public static final Long DEFAULT_MAX_MSG_ID = 0L;
    public static final Long DEFAULT_SERVER_TIMESTAMP = 0L;
    public static final String DEFAULT_PKG_ID = "";
    /**
     * These tag numbers repeat the field numbers in the ProtoField annotations and the cases in
     * fillTagValue. Changing one changes the wire format, so all three places must stay in step.
     */
    public static final int TAG_QUEUE_PRIORITY = 1;
    public static final int TAG_MSGS = 2;
    public static final int TAG_MAX_MSG_ID = 3;
    public static final int TAG_SERVER_TIMESTAMP = 4;
    public static final int TAG_PKG_ID = 5;
    @ProtoField(tag = TAG_QUEUE_PRIORITY, label = Label.REQUIRED, type = Datatype.ENUM)
    public RtsMsgQueuePriority queue_priority;
    @ProtoField(tag = TAG_MSGS, label = Label.REPEATED)
    public List<RtsMsg> msgs;
    @ProtoField(tag = TAG_MAX_MSG_ID, label = Label.REQUIRED, type = Datatype.INT64)
    public Long max_msg_id;
    @ProtoField(tag = TAG_SERVER_TIMESTAMP, type = Datatype.INT64)
    public Long server_timestamp;
    @ProtoField(tag = TAG_PKG_ID, type = Datatype.STRING)
    public String pkg_id;

    /**
     * super(other) runs first. A null other then leaves every field null. The msgs list goes
     * through the inherited copyOf helper rather than plain assignment.
     */
    public RtsCmdServerMsg(RtsCmdServerMsg other) {
        super(other);
        if (other == null) {
            return;
        } else {
            this.queue_priority = other.queue_priority;
            this.msgs = copyOf(other.msgs);
            this.max_msg_id = other.max_msg_id;
            this.server_timestamp = other.server_timestamp;
            this.pkg_id = other.pkg_id;
            return;
        }
    }

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RtsCmdServerMsg)) {
            return false;
        }
        RtsCmdServerMsg rhs = (RtsCmdServerMsg) obj;
        // Fields are compared in tag order with the inherited null-tolerant equals helper, and the
        // first mismatch returns false.
        if (!equals(this.queue_priority, rhs.queue_priority)) {
            return false;
        }
        if (!equals(this.msgs, rhs.msgs)) {
            return false;
        }
        if (!equals(this.max_msg_id, rhs.max_msg_id)) {
            return false;
        }
        if (!equals(this.server_timestamp, rhs.server_timestamp)) {
            return false;
        }
        if (!equals(this.pkg_id, rhs.pkg_id)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets only the field named by tag and returns this, so calls can chain. An unknown tag is
     * ignored, and a value of the wrong type throws ClassCastException at the cast. msgs is stored
     * through immutableCopyOf.
     */
    public RtsCmdServerMsg fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_QUEUE_PRIORITY:
                this.queue_priority = (RtsMsgQueuePriority) value;
                break;
            case TAG_MSGS:
                this.msgs = immutableCopyOf((List) value);
                break;
            case TAG_MAX_MSG_ID:
                this.max_msg_id = (Long) value;
                break;
            case TAG_SERVER_TIMESTAMP:
                this.server_timestamp = (Long) value;
                break;
            case TAG_PKG_ID:
                this.pkg_id = (String) value;
                break;
        }

        return this;
    }

	@Override
	public int hashCode() {
        // A stored 0 means not yet computed, so a message whose hash really is 0 recomputes it on
        // every call.
        int result = this.hashCode;
        if (result == 0) {
            RtsMsgQueuePriority queuePriority = this.queue_priority;
            int hash = (queuePriority != null ? queuePriority.hashCode() : 0) * 37;
            List<RtsMsg> msgList = this.msgs;
            // A null list adds 1 and a null scalar adds 0, and each running total is multiplied by
            // 37. With only max_msg_id = 5L set: 0, then (0+1)*37 = 37, then (37+5)*37 = 1554,
            // then 1554*37 = 57498, then +0 gives 57498.
            hash = (hash + (msgList != null ? msgList.hashCode() : 1)) * 37;
            Long maxMsgId = this.max_msg_id;
            hash = (hash + (maxMsgId != null ? maxMsgId.hashCode() : 0)) * 37;
            Long serverTimestamp = this.server_timestamp;
            hash = (hash + (serverTimestamp != null ? serverTimestamp.hashCode() : 0)) * 37;
            String pkgId = this.pkg_id;
            result = hash + (pkgId != null ? pkgId.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public RtsCmdServerMsg() {
    }

}
