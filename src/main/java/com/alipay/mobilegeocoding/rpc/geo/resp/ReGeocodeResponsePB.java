/*
 * Wraps a whole reverse-geocoding answer as a Wire protobuf message on tags 1 to 7. It holds a
 * status code and text, the nested ReGeocodePB breakdown, repeated lists of POIPB, RoadPB and
 * RoadInterPB, and a formatted address. fillTagValue passes list values through the inherited
 * immutableCopyOf, the copy constructor passes them through copyOf, and other fields are assigned
 * as given. equals and hashCode go over all seven fields in order, and hashCode caches its result.
 */
package com.alipay.mobilegeocoding.rpc.geo.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 逆地理编码查询响应类
 */
public final class ReGeocodeResponsePB extends Message
{

    /** 状态码 */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer status;

    /** 状态说明 */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String info;

    /** 逆地理编码详细信息 */
    @ProtoField(tag = 3)
    public ReGeocodePB reGeocode;

    /** poi信息集合 */
    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<POIPB> pois;

    /** 道路信息集合 */
    @ProtoField(tag = 5, label = Message.Label.REPEATED)
    public List<RoadPB> roads;

    /** 道路交叉口集合 */
    @ProtoField(tag = 6, label = Message.Label.REPEATED)
    public List<RoadInterPB> roadInters;

    /** 结构化地址信息 */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String formatAddress;

    public static final int TAG_STATUS = 1;
    public static final int TAG_INFO = 2;
    public static final int TAG_REGEOCODE = 3;
    public static final int TAG_POIS = 4;
    public static final int TAG_ROADS = 5;
    public static final int TAG_ROADINTERS = 6;
    public static final int TAG_FORMATADDRESS = 7;
    public static final Integer DEFAULT_STATUS = 0;
    public static final String DEFAULT_INFO = "";
    /**
     * The list defaults are the shared lists from Collections.emptyList(), which reject add and
     * set. The constructors never assign them to the fields.
     */
    public static final List<POIPB> DEFAULT_POIS = Collections.emptyList();
    public static final List<RoadPB> DEFAULT_ROADS = Collections.emptyList();
    public static final List<RoadInterPB> DEFAULT_ROADINTERS = Collections.emptyList();
    public static final String DEFAULT_FORMATADDRESS = "";

    public ReGeocodeResponsePB()
    {
    }

    /**
     * Returns this after setting at most one field; unknown tags change nothing. The three list
     * casts are unchecked because of generic erasure, so a list holding the wrong element type is
     * not caught here, while a value that is not a List throws ClassCastException.
     */
    public ReGeocodeResponsePB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_STATUS:
                status = (Integer)value;
                break;
            case TAG_INFO:
                info = (String)value;
                break;
            case TAG_REGEOCODE:
                reGeocode = (ReGeocodePB)value;
                break;
            case TAG_POIS:
                pois = immutableCopyOf((java.util.List<POIPB>)value);
                break;
            case TAG_ROADS:
                roads = immutableCopyOf((java.util.List<RoadPB>)value);
                break;
            case TAG_ROADINTERS:
                roadInters = immutableCopyOf((java.util.List<RoadInterPB>)value);
                break;
            case TAG_FORMATADDRESS:
                formatAddress = (String)value;
                break;
        }
        return this;
    }

    public ReGeocodeResponsePB(final ReGeocodeResponsePB other)
    {
        super(other);
        if (other == null) {
            return;
        }

        status = other.status;
        info = other.info;
        // Assigned by reference, so the copy and the original share one ReGeocodePB, and edits to
        // its public fields show through both.
        reGeocode = other.reGeocode;
        pois = copyOf(other.pois);
        roads = copyOf(other.roads);
        roadInters = copyOf(other.roadInters);
        formatAddress = other.formatAddress;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof ReGeocodeResponsePB))
        {
            return false;
        }
        ReGeocodeResponsePB other = (ReGeocodeResponsePB)obj;
        return equals(status, other.status)
               && equals(info, other.info)
               && equals(reGeocode, other.reGeocode)
               && equals(pois, other.pois)
               && equals(roads, other.roads)
               && equals(roadInters, other.roadInters)
               && equals(formatAddress, other.formatAddress);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        if (hashCode == 0)
        {
            hashCode = ((status != null) ? status.hashCode() : 0);
            hashCode = hashCode * 37 + ((info != null) ? info.hashCode() : 0);
            hashCode = hashCode * 37 + ((reGeocode != null) ? reGeocode.hashCode() : 0);
            // Null lists add 1 rather than 0, matching the hashCode of an empty list, so null and
            // empty lists give the same term. With every field null the result is
            // ((1*37+1)*37+1)*37 = 52059, which is nonzero and therefore gets cached.
            hashCode = hashCode * 37 + ((pois != null) ? pois.hashCode() : 1);
            hashCode = hashCode * 37 + ((roads != null) ? roads.hashCode() : 1);
            hashCode = hashCode * 37 + ((roadInters != null) ? roadInters.hashCode() : 1);
            hashCode = hashCode * 37 + ((formatAddress != null) ? formatAddress.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

}
