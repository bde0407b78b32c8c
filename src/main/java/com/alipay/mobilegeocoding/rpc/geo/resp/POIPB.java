/*
 * Holds one point of interest inside a reverse-geocoding response: name, type, phone, direction,
 * distance, address, coordinates and business area, carried as a Wire protobuf message on tags 1
 * to 10. Values arrive by direct assignment or through fillTagValue, which maps each TAG constant
 * onto its field. The copy constructor copies every field from another instance. equals and
 * hashCode cover the same ten fields in declaration order, and hashCode caches its result in the
 * inherited hashCode field, so fields should be filled before the object is hashed.
 */
package com.alipay.mobilegeocoding.rpc.geo.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * POI信息
 */
public final class POIPB extends Message
{

    /** 唯一ID */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String id;

    /** 名称 */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String name;

    /** poi类型 */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String type;

    /** 电话 */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String tel;

    /** 方向 */
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String direction;

    /** 距离 */
    @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
    public Double distance;

    /** 地址 */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String address;

    /** 纬度 */
    @ProtoField(tag = 8, type = Message.Datatype.DOUBLE)
    public Double latitude;

    /** 经度 */
    @ProtoField(tag = 9, type = Message.Datatype.DOUBLE)
    public Double longitude;

    /** 所在商圈 */
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String businessArea;

    public static final int TAG_ID = 1;
    public static final int TAG_NAME = 2;
    public static final int TAG_TYPE = 3;
    public static final int TAG_TEL = 4;
    public static final int TAG_DIRECTION = 5;
    public static final int TAG_DISTANCE = 6;
    public static final int TAG_ADDRESS = 7;
    public static final int TAG_LATITUDE = 8;
    public static final int TAG_LONGITUDE = 9;
    public static final int TAG_BUSINESSAREA = 10;
    public static final String DEFAULT_ID = "";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_TEL = "";
    public static final String DEFAULT_DIRECTION = "";
    /**
     * DEFAULT_LATITUDE and DEFAULT_LONGITUDE chain back to this constant, so all three defaults
     * are one 0.0 object. None of them is assigned by the constructors, which leave the fields
     * null.
     */
    public static final Double DEFAULT_DISTANCE = 0.0;
    public static final String DEFAULT_ADDRESS = "";
    public static final Double DEFAULT_LATITUDE = DEFAULT_DISTANCE;
    public static final Double DEFAULT_LONGITUDE = DEFAULT_LATITUDE;
    public static final String DEFAULT_BUSINESSAREA = "";

    public POIPB()
    {
    }

    /**
     * Acts as a setter keyed by wire tag: the matching case casts value to the field's type,
     * stores it, and returns this. Tags outside 1 to 10 fall through the switch and leave the
     * object unchanged. A null value clears the field, and a wrong type, such as a String for tag
     * 6, throws ClassCastException.
     */
    public POIPB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_ID:
                id = (String)value;
                break;
            case TAG_NAME:
                name = (String)value;
                break;
            case TAG_TYPE:
                type = (String)value;
                break;
            case TAG_TEL:
                tel = (String)value;
                break;
            case TAG_DIRECTION:
                direction = (String)value;
                break;
            case TAG_DISTANCE:
                distance = (Double)value;
                break;
            case TAG_ADDRESS:
                address = (String)value;
                break;
            case TAG_LATITUDE:
                latitude = (Double)value;
                break;
            case TAG_LONGITUDE:
                longitude = (Double)value;
                break;
            case TAG_BUSINESSAREA:
                businessArea = (String)value;
                break;
        }
        return this;
    }

    /**
     * super(other) must run first, as Java requires. A null other then yields a POI with every
     * field null. Otherwise references are copied, and because String and Double are immutable,
     * the two objects cannot affect each other's values.
     */
    public POIPB(final POIPB other)
    {
        super(other);
        if (other == null) {
            return;
        }

        id = other.id;
        name = other.name;
        type = other.type;
        tel = other.tel;
        direction = other.direction;
        distance = other.distance;
        address = other.address;
        latitude = other.latitude;
        longitude = other.longitude;
        businessArea = other.businessArea;
    }

    /**
     * The instanceof test also rejects null. The chained comparisons stop at the first field that
     * differs, using the inherited two-argument equals helper.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof POIPB))
        {
            return false;
        }
        POIPB other = (POIPB)obj;
        return equals(id, other.id)
               && equals(name, other.name)
               && equals(type, other.type)
               && equals(tel, other.tel)
               && equals(direction, other.direction)
               && equals(distance, other.distance)
               && equals(address, other.address)
               && equals(latitude, other.latitude)
               && equals(longitude, other.longitude)
               && equals(businessArea, other.businessArea);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        // Zero marks an uncomputed cache, so a POI whose terms all sum to 0 is recomputed on each
        // call. Nulls add 0 and int overflow wraps silently. With only businessArea = "a" set, the
        // earlier zeros stay zero through each multiply and the result is "a".hashCode() = 97.
        if (hashCode == 0)
        {
            hashCode = ((id != null) ? id.hashCode() : 0);
            hashCode = hashCode * 37 + ((name != null) ? name.hashCode() : 0);
            hashCode = hashCode * 37 + ((type != null) ? type.hashCode() : 0);
            hashCode = hashCode * 37 + ((tel != null) ? tel.hashCode() : 0);
            hashCode = hashCode * 37 + ((direction != null) ? direction.hashCode() : 0);
            // Double.hashCode is derived from the bit pattern, so a distance of 0.0 contributes 0
            // while -0.0 contributes Integer.MIN_VALUE.
            hashCode = hashCode * 37 + ((distance != null) ? distance.hashCode() : 0);
            hashCode = hashCode * 37 + ((address != null) ? address.hashCode() : 0);
            hashCode = hashCode * 37 + ((latitude != null) ? latitude.hashCode() : 0);
            hashCode = hashCode * 37 + ((longitude != null) ? longitude.hashCode() : 0);
            hashCode = hashCode * 37 + ((businessArea != null) ? businessArea.hashCode() : 0);
            // Stored once and not refreshed if public fields change afterwards.
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
