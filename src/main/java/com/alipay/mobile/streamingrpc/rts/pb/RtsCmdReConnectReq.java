/*
 * Wire message sent to reconnect, holding a sequence number, principal id, app name, network type
 * and app status under tags 1 to 5. An empty instance is filled one tag at a time through
 * fillTagValue, or copied field by field from another request. equals requires all five fields to
 * match, and hashCode folds them in tag order and caches the result. The two enum fields are
 * optional in their annotations while the other three are marked required, but nothing in this
 * class checks that they are set.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdReConnectReq extends Message {
    /**
     * The constructors do not apply these defaults, so unset fields stay null.
     */
    public static final AppStatus DEFAULT_APP_STATUS = AppStatus.FOREGROUND;
    public static final String DEFAULT_APP_NAME = "";
    public static final String DEFAULT_PRINCIPAL_ID = "";
    public static final Long DEFAULT_SEQ = Long.valueOf(0);
    public static final RtsNetworkType DEFAULT_NETWORK_TYPE = RtsNetworkType.NETWORK_UNREACHABLE;
    public static final int TAG_APP_NAME = 3;
    public static final int TAG_APP_STATUS = 5;
    public static final int TAG_NETWORK_TYPE = 4;
    public static final int TAG_PRINCIPAL_ID = 2;
    public static final int TAG_SEQ = 1;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public String app_name;
    @ProtoField(tag = 5, type = Datatype.ENUM)
    public AppStatus app_status;
    @ProtoField(tag = 4, type = Datatype.ENUM)
    public RtsNetworkType network_type;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public String principal_id;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public Long seq;

    public RtsCmdReConnectReq(RtsCmdReConnectReq message) {
        super(message);
        if (message != null) {
            this.seq = message.seq;
            this.principal_id = message.principal_id;
            this.app_name = message.app_name;
            this.network_type = message.network_type;
            this.app_status = message.app_status;
        }
    }

    public RtsCmdReConnectReq() {
    }

    /**
     * Each case casts to the field's declared type, so a mismatched value throws
     * ClassCastException; tags outside 1 to 5 fall through and are ignored.
     */
    public RtsCmdReConnectReq fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_SEQ:
                this.seq = (Long) value;
                break;
            case TAG_PRINCIPAL_ID:
                this.principal_id = (String) value;
                break;
            case TAG_APP_NAME:
                this.app_name = (String) value;
                break;
            case TAG_NETWORK_TYPE:
                this.network_type = (RtsNetworkType) value;
                break;
            case TAG_APP_STATUS:
                this.app_status = (AppStatus) value;
                break;
        }
        return this;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof RtsCmdReConnectReq) {
            RtsCmdReConnectReq o = (RtsCmdReConnectReq) other;
            // Wire's two-argument equals helper treats two null fields as equal. The chain stops
            // at the first pair that differs.
            return equals(this.seq, o.seq) && equals(this.principal_id, o.principal_id) && equals(this.app_name, o.app_name) && equals(this.network_type, o.network_type) && equals(this.app_status, o.app_status);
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
        // Folds fields in tag order as ((((seq*37 + principal_id)*37 + app_name)*37 +
        // network_type)*37) + app_status, with null counting as 0. For example, seq 1 with
        // everything else null gives 37^4 = 1874161. The enum terms use identity hashes, so the
        // value differs between processes.
        int hashCode = (((((((this.seq != null ? this.seq.hashCode() : 0) * 37) + (this.principal_id != null ? this.principal_id.hashCode() : 0)) * 37) + (this.app_name != null ? this.app_name.hashCode() : 0)) * 37) + (this.network_type != null ? this.network_type.hashCode() : 0)) * 37;
        if (this.app_status != null) {
            i = this.app_status.hashCode();
        }
        result = hashCode + i;
        this.hashCode = result;
        return result;
    }
}
