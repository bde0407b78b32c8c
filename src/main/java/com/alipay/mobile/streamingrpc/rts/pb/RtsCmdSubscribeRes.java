/*
 * Answers a subscription request as a Wire protobuf message: a required success flag, result code
 * and topic name, plus an optional sequence id. Decoding fills an empty instance through
 * fillTagValue, and the copy constructor clones one. There are no list fields, so copying simply
 * assigns each reference. equals and hashCode visit the four fields in tag order, and the hash is
 * cached in the inherited field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdSubscribeRes extends Message {

	/**
	 * Defaults for absent fields. They are never assigned here, so a new response has all fields
	 * null, not false or empty.
	 */
	public static final Boolean DEFAULT_SUCCESS = false;
    public static final String DEFAULT_RESULT_CODE = "";
    public static final String DEFAULT_TOPIC_NAME = "";
    public static final Long DEFAULT_SEQ_ID = 0L;
    /**
     * These are the wire field numbers, and they must match the ProtoField tags and fillTagValue.
     */
    public static final int TAG_SUCCESS = 1;
    public static final int TAG_RESULT_CODE = 2;
    public static final int TAG_TOPIC_NAME = 3;
    public static final int TAG_SEQ_ID = 4;
    @ProtoField(tag = TAG_SUCCESS, label = Label.REQUIRED, type = Datatype.BOOL)
    public Boolean success;
    @ProtoField(tag = TAG_RESULT_CODE, label = Label.REQUIRED, type = Datatype.STRING)
    public String result_code;
    @ProtoField(tag = TAG_TOPIC_NAME, label = Label.REQUIRED, type = Datatype.STRING)
    public String topic_name;
    @ProtoField(tag = TAG_SEQ_ID, type = Datatype.INT64)
    public Long seq_id;

    /**
     * After super(other), a null other leaves every field null. Otherwise the four values are
     * assigned as they are.
     */
    public RtsCmdSubscribeRes(RtsCmdSubscribeRes other) {
        super(other);
        if (other == null) {
            return;
        } else {
            this.success = other.success;
            this.result_code = other.result_code;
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
        if (!(obj instanceof RtsCmdSubscribeRes)) {
            return false;
        }
        RtsCmdSubscribeRes rhs = (RtsCmdSubscribeRes) obj;
        // Each field goes through the inherited null-tolerant helper in tag order, and the first
        // mismatch returns false.
        if (!equals(this.success, rhs.success)) {
            return false;
        }
        if (!equals(this.result_code, rhs.result_code)) {
            return false;
        }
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
     * Stores the value for tag and returns this for chaining. An unknown tag changes nothing, and
     * a mistyped value fails at the cast.
     */
    public RtsCmdSubscribeRes fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_SUCCESS:
                this.success = (Boolean) value;
                break;
            case TAG_RESULT_CODE:
                this.result_code = (String) value;
                break;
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
        // The cached value 0 means "not computed", so a hash of exactly 0 is recomputed each call.
        int result = this.hashCode;
        if (result == 0) {
            Boolean successValue = this.success;
            // Null fields add 0, and each step multiplies by 37. With only success = true (Boolean
            // hash 1231): 1231*37 = 45547, then 1685239, then 62353843, and the null seq_id adds
            // 0.
            int hash = (successValue != null ? successValue.hashCode() : 0) * 37;
            String resultCode = this.result_code;
            hash = (hash + (resultCode != null ? resultCode.hashCode() : 0)) * 37;
            String topicName = this.topic_name;
            hash = (hash + (topicName != null ? topicName.hashCode() : 0)) * 37;
            Long seqId = this.seq_id;
            result = hash + (seqId != null ? seqId.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }



    public RtsCmdSubscribeRes() {
    }

    
}
