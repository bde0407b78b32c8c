/*
 * The tunnel's envelope: a command type and the encoded command it carries.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * Wire message carrying one tunnel command; cmdType is marked required, while cmdContent is
 * optional and may stay null.
 */
public final class RtsCmd extends Message {
    public static final int TAG_CMD_TYPE = 1;
    public static final int TAG_CMD_CONTENT = 2;
    @ProtoField(label = Label.REQUIRED, tag = TAG_CMD_TYPE, type = Datatype.ENUM)
    public RtsCmdType cmdType;
    @ProtoField(tag = TAG_CMD_CONTENT, type = Datatype.BYTES)
    public ByteString cmdContent;

    public RtsCmd() {
    }

    /**
     * Sets the field for a wire tag and returns this; an unknown tag changes nothing, and a value
     * of the wrong class throws ClassCastException.
     */
    public RtsCmd fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_CMD_TYPE:
                this.cmdType = (RtsCmdType) value;
                break;
            case TAG_CMD_CONTENT:
                this.cmdContent = (ByteString) value;
                break;
        }
        return this;
    }
}
