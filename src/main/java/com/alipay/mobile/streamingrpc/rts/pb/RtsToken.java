/*
 * Carries a token as a Wire protobuf message: a required meeting id and zone, an optional upstream
 * token and a repeated string list. fillTagValue fills an empty instance while decoding, and the
 * copy constructor clones one. equals and hashCode walk the four fields in tag order, and the hash
 * is cached in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RtsToken extends Message {

	/**
	 * Defaults for absent fields. They are not assigned here, so a new token's fields are null.
	 */
	public static final Long DEFAULT_MEETING_ID = 0L;
    public static final String DEFAULT_UPSTREAM_TOKEN = "";
    public static final List<String> DEFAULT_TARGET_VIP_LIST = Collections.emptyList();
    public static final String DEFAULT_ZONE = "";
    /**
     * These are the wire field numbers, and they must match the ProtoField tags and fillTagValue.
     */
    public static final int TAG_MEETING_ID = 1;
    public static final int TAG_UPSTREAM_TOKEN = 2;
    public static final int TAG_TARGET_VIP_LIST = 3;
    public static final int TAG_ZONE = 4;
    @ProtoField(tag = TAG_MEETING_ID, label = Label.REQUIRED, type = Datatype.INT64)
    public Long meeting_id;
    @ProtoField(tag = TAG_UPSTREAM_TOKEN, type = Datatype.STRING)
    public String upstream_token;
    @ProtoField(tag = TAG_TARGET_VIP_LIST, label = Label.REPEATED, type = Datatype.STRING)
    public List<String> target_vip_list;
    @ProtoField(tag = TAG_ZONE, label = Label.REQUIRED, type = Datatype.STRING)
    public String zone;

    /**
     * A null other leaves every field null. target_vip_list goes through copyOf, and the other
     * fields are assigned directly.
     */
    public RtsToken(RtsToken other) {
        super(other);
        if (other == null) {
            return;
        } else {
            this.meeting_id = other.meeting_id;
            this.upstream_token = other.upstream_token;
            this.target_vip_list = copyOf(other.target_vip_list);
            this.zone = other.zone;
            return;
        }
    }

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RtsToken)) {
            return false;
        }
        RtsToken rhs = (RtsToken) obj;
        // Compared in tag order with the inherited null-tolerant helper, stopping at the first
        // mismatch.
        if (!equals(this.meeting_id, rhs.meeting_id)) {
            return false;
        }
        if (!equals(this.upstream_token, rhs.upstream_token)) {
            return false;
        }
        if (!equals(this.target_vip_list, rhs.target_vip_list)) {
            return false;
        }
        if (!equals(this.zone, rhs.zone)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the field for tag and returns this. target_vip_list is stored through immutableCopyOf,
     * and unknown tags are ignored.
     */
    public RtsToken fillTagValue(int tag, Object value) {
        switch (tag) {
            case TAG_MEETING_ID:
                this.meeting_id = (Long) value;
                break;
            case TAG_UPSTREAM_TOKEN:
                this.upstream_token = (String) value;
                break;
            case TAG_TARGET_VIP_LIST:
                this.target_vip_list = immutableCopyOf((List) value);
                break;
            case TAG_ZONE:
                this.zone = (String) value;
                break;
        }

        return this;
    }

	@Override
	public int hashCode() {
        // A cached 0 means "not computed", so a hash that is truly 0 is recomputed each call.
        int result = this.hashCode;
        if (result == 0) {
            Long meetingId = this.meeting_id;
            int hash = (meetingId != null ? meetingId.hashCode() : 0) * 37;
            String upstreamToken = this.upstream_token;
            hash = (hash + (upstreamToken != null ? upstreamToken.hashCode() : 0)) * 37;
            List<String> vipList = this.target_vip_list;
            // A null list adds 1 and null scalars add 0. With only meeting_id = 3L set: 3*37 =
            // 111, then 111*37 = 4107, then (4107+1)*37 = 151996, and the null zone adds 0.
            hash = (hash + (vipList != null ? vipList.hashCode() : 1)) * 37;
            String zoneValue = this.zone;
            result = hash + (zoneValue != null ? zoneValue.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }



    public RtsToken() {
    }
}
