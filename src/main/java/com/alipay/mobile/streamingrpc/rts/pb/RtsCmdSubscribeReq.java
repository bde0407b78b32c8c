/*
 * Asks to subscribe to a topic as a Wire protobuf message: a required topic name, an optional list
 * of allowed payload types, an optional sequence id and optional extra attributes. fillTagValue
 * fills an empty instance field by field while decoding, and the copy constructor clones an
 * existing one. equals and hashCode cover the same four fields in tag order, and the hash is
 * cached in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RtsCmdSubscribeReq extends Message {

	/**
	 * Defaults for absent fields. Nothing here assigns them, so every field of a new request
	 * starts null.
	 */
	public static final List<String> DEFAULT_PAYLOAD_TYPE_WHITE_LIST = Collections.emptyList();
    public static final String DEFAULT_TOPIC_NAME = "";
    public static final Long DEFAULT_SEQ_ID = 0L;
    public static final List<RtsAttr> DEFAULT_EXT_ATTR = Collections.emptyList();
    /**
     * These must match the ProtoField tags and the fillTagValue cases, because they are the field
     * numbers on the wire.
     */
    public static final int TAG_TOPIC_NAME = 1;
    public static final int TAG_PAYLOAD_TYPE_WHITE_LIST = 2;
    public static final int TAG_SEQ_ID = 3;
    public static final int TAG_EXT_ATTR = 4;
    @ProtoField(tag = TAG_TOPIC_NAME, label = Label.REQUIRED, type = Datatype.STRING)
    public String topic_name;
    @ProtoField(tag = TAG_PAYLOAD_TYPE_WHITE_LIST, label = Label.REPEATED, type = Datatype.STRING)
    public List<String> payload_type_white_list;
    @ProtoField(tag = TAG_SEQ_ID, type = Datatype.INT64)
    public Long seq_id;
    @ProtoField(tag = TAG_EXT_ATTR, label = Label.REPEATED)
    public List<RtsAttr> ext_attr;

    /**
     * A null other leaves every field null. Both lists go through copyOf, while topic_name and
     * seq_id are assigned directly.
     */
    public RtsCmdSubscribeReq(RtsCmdSubscribeReq other) {
        super(other);
        if (other == null) {
            return;
        } else {
            this.topic_name = other.topic_name;
            this.payload_type_white_list = copyOf(other.payload_type_white_list);
            this.seq_id = other.seq_id;
            this.ext_attr = copyOf(other.ext_attr);
            return;
        }
    }

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RtsCmdSubscribeReq)) {
            return false;
        }
        RtsCmdSubscribeReq rhs = (RtsCmdSubscribeReq) obj;
        // Fields are checked in tag order, and the first unequal one returns false.
        if (!equals(this.topic_name, rhs.topic_name)) {
            return false;
        }
        if (!equals(this.payload_type_white_list, rhs.payload_type_white_list)) {
            return false;
        }
        if (!equals(this.seq_id, rhs.seq_id)) {
            return false;
        }
        if (!equals(this.ext_attr, rhs.ext_attr)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the single field for tag and returns this. Unknown tags are skipped, and both lists
     * are stored through immutableCopyOf.
     */
    public RtsCmdSubscribeReq fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_TOPIC_NAME:
                this.topic_name = (String) value;
                break;
            case TAG_PAYLOAD_TYPE_WHITE_LIST:
                this.payload_type_white_list = immutableCopyOf((List) value);
                break;
            case TAG_SEQ_ID:
                this.seq_id = (Long) value;
                break;
            case TAG_EXT_ATTR:
                this.ext_attr = immutableCopyOf((List) value);
                break;
        }

        return this;
    }

	@Override
	public int hashCode() {
        // 0 doubles as "not computed", so a hash that works out to 0 is never kept.
        int result = this.hashCode;
        if (result == 0) {
            String topicName = this.topic_name;
            int hash = (topicName != null ? topicName.hashCode() : 0) * 37;
            List<String> whiteList = this.payload_type_white_list;
            // A null list contributes 1 and a null scalar 0. With only seq_id = 2L set: 0, then
            // (0+1)*37 = 37, then (37+2)*37 = 1443, then 1443+1 = 1444.
            hash = (hash + (whiteList != null ? whiteList.hashCode() : 1)) * 37;
            Long seqId = this.seq_id;
            hash = (hash + (seqId != null ? seqId.hashCode() : 0)) * 37;
            List<RtsAttr> extAttr = this.ext_attr;
            result = hash + (extAttr != null ? extAttr.hashCode() : 1);
            this.hashCode = result;
        }
        return result;
    }


    public RtsCmdSubscribeReq() {
    }

}
