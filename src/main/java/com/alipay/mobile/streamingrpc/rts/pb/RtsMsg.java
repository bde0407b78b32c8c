/*
 * One message of a client or server batch: its id, sender, receiver, business id and typed payload.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Wire message of eight tagged fields, of which only msg_id is marked required; every field is a
 * boxed or reference type and stays null until set.
 */
public final class RtsMsg extends Message {
    public static final int TAG_MSG_ID = 1;
    public static final int TAG_SENDER_TYPE = 2;
    public static final int TAG_SENDER_ID = 3;
    public static final int TAG_RECEIVER_TYPE = 4;
    public static final int TAG_RECEIVER_ID = 5;
    public static final int TAG_PAYLOAD_TYPE = 6;
    public static final int TAG_PAYLOAD = 7;
    public static final int TAG_BIZ_ID = 8;
    /**
     * A boxed Long, so an unset id reads as null and unboxing it throws.
     */
    @ProtoField(label = Label.REQUIRED, tag = TAG_MSG_ID, type = Datatype.INT64)
    public Long msg_id;
    @ProtoField(tag = TAG_SENDER_TYPE, type = Datatype.ENUM)
    public RtsPrincipalType sender_type;
    @ProtoField(tag = TAG_SENDER_ID, type = Datatype.STRING)
    public String sender_id;
    @ProtoField(tag = TAG_RECEIVER_TYPE, type = Datatype.ENUM)
    public RtsPrincipalType receiver_type;
    @ProtoField(tag = TAG_RECEIVER_ID, type = Datatype.STRING)
    public String receiver_id;
    @ProtoField(tag = TAG_PAYLOAD_TYPE, type = Datatype.STRING)
    public String payload_type;
    @ProtoField(tag = TAG_PAYLOAD, type = Datatype.BYTES)
    public ByteString payload;
    @ProtoField(tag = TAG_BIZ_ID, type = Datatype.STRING)
    public String biz_id;

    public RtsMsg() {
    }

    /**
     * Assigns the field whose tag matches and returns this; other tags are ignored. Casts are
     * exact: fillTagValue(TAG_MSG_ID, 5) passes an Integer and throws ClassCastException, while 5L
     * boxes to Long and is stored. The two enum tags need an RtsPrincipalType value, not a number.
     */
    public RtsMsg fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_MSG_ID: this.msg_id = (Long) value; break;
            case TAG_SENDER_TYPE: this.sender_type = (RtsPrincipalType) value; break;
            case TAG_SENDER_ID: this.sender_id = (String) value; break;
            case TAG_RECEIVER_TYPE: this.receiver_type = (RtsPrincipalType) value; break;
            case TAG_RECEIVER_ID: this.receiver_id = (String) value; break;
            case TAG_PAYLOAD_TYPE: this.payload_type = (String) value; break;
            case TAG_PAYLOAD: this.payload = (ByteString) value; break;
            case TAG_BIZ_ID: this.biz_id = (String) value; break;
        }
        return this;
    }
}
