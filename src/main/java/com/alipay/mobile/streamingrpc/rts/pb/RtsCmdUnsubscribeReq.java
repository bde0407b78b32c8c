/*
 * Asks to drop a topic subscription as a Wire protobuf message: a required topic name and an
 * optional sequence id. fillTagValue fills it while decoding, and the copy constructor clones it.
 * equals and hashCode use both fields, and the hash is cached in the inherited field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdUnsubscribeReq extends Message {

	public static final String DEFAULT_TOPIC_NAME = "";
    public static final Long DEFAULT_SEQ_ID = 0L;
    public static final int TAG_TOPIC_NAME = 1;
    public static final int TAG_SEQ_ID = 2;
    @ProtoField(tag = TAG_TOPIC_NAME, label = Label.REQUIRED, type = Datatype.STRING)
    public String topic_name;
    @ProtoField(tag = TAG_SEQ_ID, type = Datatype.INT64)
    public Long seq_id;

    /**
     * A null other leaves both fields null. Otherwise the two references are assigned directly.
     */
    public RtsCmdUnsubscribeReq(RtsCmdUnsubscribeReq other) {
        super(other);
        if (other == null) {
            return;
        } else {
            this.topic_name = other.topic_name;
            this.seq_id = other.seq_id;
            return;
        }
    }

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RtsCmdUnsubscribeReq)) {
            return false;
        }
        RtsCmdUnsubscribeReq rhs = (RtsCmdUnsubscribeReq) obj;
        if (!equals(this.topic_name, rhs.topic_name)) {
            return false;
        }
        if (!equals(this.seq_id, rhs.seq_id)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets topic_name or seq_id by tag and returns this. Any other tag is ignored.
     */
    public RtsCmdUnsubscribeReq fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_TOPIC_NAME:
                this.topic_name = (String) value;
                break;
            case TAG_SEQ_ID:
                this.seq_id = (Long) value;
                break;
        }

        return this;
    }

	@Override
	public int hashCode() {
        // A cached 0 means "not computed". With topic_name null and seq_id = 5L, the hash is 0*37
        // + 5 = 5.
        int result = this.hashCode;
        if (result == 0) {
            String topicName = this.topic_name;
            int hash = (topicName != null ? topicName.hashCode() : 0) * 37;
            Long seqId = this.seq_id;
            result = hash + (seqId != null ? seqId.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }



    public RtsCmdUnsubscribeReq() {
    }

}
