/*
 * Carries one reverse-geocoding query (workspace ID, app ID, latitude, longitude and area level)
 * as a Wire protobuf message on tags 1 to 5. Fields are set directly or one at a time through
 * fillTagValue, keyed by the TAG constants. The copy constructor clones another instance. equals
 * and hashCode walk the same five fields in the same order, and hashCode caches its result in the
 * inherited hashCode field.
 */
package com.alipay.mobilegeocoding.rpc.geo.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 逆地理编码请求参数类
 */
public final class ReGeocodeRequestPB extends Message
{

    /** 分组ID */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String workspaceId;

    /** 应用ID */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String appId;

    /** 纬度 */
    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double latitude;

    /** 经度 */
    @ProtoField(tag = 4, type = Message.Datatype.DOUBLE)
    public Double longitude;

    /** 区域级别 */
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer areaLevel;

    public static final int TAG_WORKSPACEID = 1;
    public static final int TAG_APPID = 2;
    public static final int TAG_LATITUDE = 3;
    public static final int TAG_LONGITUDE = 4;
    public static final int TAG_AREALEVEL = 5;
    public static final String DEFAULT_WORKSPACEID = "";
    public static final String DEFAULT_APPID = "";
    public static final Double DEFAULT_LATITUDE = 0.0;
    /**
     * Aliases DEFAULT_LATITUDE, so both defaults are the same 0.0 object; the constructors leave
     * the fields null rather than applying any default.
     */
    public static final Double DEFAULT_LONGITUDE = DEFAULT_LATITUDE;
    public static final Integer DEFAULT_AREALEVEL = 0;

    public ReGeocodeRequestPB()
    {
    }

    /**
     * Stores value in the field whose tag matches and returns this for chaining. An unknown tag
     * changes nothing, a null value clears the field, and a value of the wrong type throws
     * ClassCastException.
     */
    public ReGeocodeRequestPB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_WORKSPACEID:
                workspaceId = (String)value;
                break;
            case TAG_APPID:
                appId = (String)value;
                break;
            case TAG_LATITUDE:
                latitude = (Double)value;
                break;
            case TAG_LONGITUDE:
                longitude = (Double)value;
                break;
            case TAG_AREALEVEL:
                areaLevel = (Integer)value;
                break;
        }
        return this;
    }

    public ReGeocodeRequestPB(final ReGeocodeRequestPB other)
    {
        super(other);
        if (other == null) {
            return;
        }

        workspaceId = other.workspaceId;
        appId = other.appId;
        latitude = other.latitude;
        longitude = other.longitude;
        areaLevel = other.areaLevel;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof ReGeocodeRequestPB))
        {
            return false;
        }
        ReGeocodeRequestPB other = (ReGeocodeRequestPB)obj;
        return equals(workspaceId, other.workspaceId)
               && equals(appId, other.appId)
               && equals(latitude, other.latitude)
               && equals(longitude, other.longitude)
               && equals(areaLevel, other.areaLevel);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        // Zero means "not yet computed", so a request whose fields are all null hashes to 0 and is
        // recomputed on every call. With only areaLevel = 5 set, the result is
        // (((0*37+0)*37+0)*37+0)*37+5 = 5.
        if (hashCode == 0)
        {
            hashCode = ((workspaceId != null) ? workspaceId.hashCode() : 0);
            hashCode = hashCode * 37 + ((appId != null) ? appId.hashCode() : 0);
            hashCode = hashCode * 37 + ((latitude != null) ? latitude.hashCode() : 0);
            hashCode = hashCode * 37 + ((longitude != null) ? longitude.hashCode() : 0);
            hashCode = hashCode * 37 + ((areaLevel != null) ? areaLevel.hashCode() : 0);
            // The cache is never cleared here, so every field should be set before the request is
            // hashed or used as a map key.
            this.hashCode = hashCode;
        }
        return hashCode;
    }

}
