/*
 * Reports the outcome of an unsubscribe as a Wire protobuf message, with the same four fields as
 * the subscribe response: a required success flag, result code and topic name, plus an optional
 * sequence id. Decoding sets fields one by one through fillTagValue, and the copy constructor
 * clones an instance by plain assignment, since there are no lists. equals and hashCode use the
 * four fields in tag order, and the hash is cached in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdUnsubscribeRes extends Message {

	/**
	 * Defaults for absent fields. No code here applies them, so a new response starts with null
	 * fields.
	 */
	public static final Boolean DEFAULT_SUCCESS = false;
    public static final String DEFAULT_RESULT_CODE = "";
    public static final String DEFAULT_TOPIC_NAME = "";
    public static final Long DEFAULT_SEQ_ID = 0L;
    /**
     * These are the wire field numbers, and they must agree with the ProtoField tags and the
     * fillTagValue cases.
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
     * super(other) runs first. A null other leaves every field null.
     */
    public RtsCmdUnsubscribeRes(RtsCmdUnsubscribeRes other) {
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
        if (!(obj instanceof RtsCmdUnsubscribeRes)) {
            return false;
        }
        RtsCmdUnsubscribeRes rhs = (RtsCmdUnsubscribeRes) obj;
        // Fields are compared in tag order, and the first difference returns false.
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
     * Sets one field by tag and returns this. Unknown tags are ignored, and a wrongly typed value
     * throws ClassCastException.
     */
    public RtsCmdUnsubscribeRes fillTagValue(int tag, Object value) {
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
        // 0 marks "not yet computed", so a true hash of 0 is recomputed every time.
        int result = this.hashCode;
        if (result == 0) {
            Boolean successValue = this.success;
            // Null fields add 0. With only success = false (Boolean hash 1237): 1237*37*37*37 =
            // 62657761, and the null seq_id adds nothing.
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



    public RtsCmdUnsubscribeRes() {
    }
}
