/*
 * Describes where a point lies, as a Wire protobuf message on tags 1 to 17. It covers country,
 * province, city, county and town, each with a name, an administrative code and a short name, plus
 * Boolean flags for mainland China and for China. It travels nested as the reGeocode field of the
 * response message. fillTagValue sets one field per call by tag, and the copy constructor copies
 * all seventeen fields. equals and hashCode compare and mix the fields in declaration order.
 * hashCode caches its result in the inherited field, so the object should be complete before it is
 * hashed.
 */
package com.alipay.mobilegeocoding.rpc.geo.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 逆地理编码信息响应类
 */
public final class ReGeocodePB extends Message
{

    /** 国家 */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String country;

    /** 国家代码 */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String countryAdcode;

    /** 国家简称 */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String countrySimpleName;

    /** 省份名称 */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String province;

    /** 省份代码 */
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String provinceAdcode;

    /** 省份简称 */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String provinceSimpleName;

    /** 城市名称 */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String city;

    /** 城市代码 */
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String cityAdcode;

    /** 城市简称 */
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String citySimpleName;

    /** 区县名称 */
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String county;

    /** 区县代码 */
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String countyAdcode;

    /** 区县简称 */
    @ProtoField(tag = 12, type = Message.Datatype.STRING)
    public String countySimpleName;

    /** 乡镇名称 */
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String town;

    /** 乡镇代码 */
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String townAdcode;

    /** 乡镇简称 */
    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String townSimpleName;

    /** 是否在中国大陆 */
    @ProtoField(tag = 16, type = Message.Datatype.BOOL)
    public Boolean chineseMainLand;

    /** 是否在中国 */
    @ProtoField(tag = 17, type = Message.Datatype.BOOL)
    public Boolean china;

    public static final int TAG_COUNTRY = 1;
    public static final int TAG_COUNTRYADCODE = 2;
    public static final int TAG_COUNTRYSIMPLENAME = 3;
    public static final int TAG_PROVINCE = 4;
    public static final int TAG_PROVINCEADCODE = 5;
    public static final int TAG_PROVINCESIMPLENAME = 6;
    public static final int TAG_CITY = 7;
    public static final int TAG_CITYADCODE = 8;
    public static final int TAG_CITYSIMPLENAME = 9;
    public static final int TAG_COUNTY = 10;
    public static final int TAG_COUNTYADCODE = 11;
    public static final int TAG_COUNTYSIMPLENAME = 12;
    public static final int TAG_TOWN = 13;
    public static final int TAG_TOWNADCODE = 14;
    public static final int TAG_TOWNSIMPLENAME = 15;
    public static final int TAG_CHINESEMAINLAND = 16;
    public static final int TAG_CHINA = 17;
    /**
     * The String defaults are empty strings and the Boolean defaults are true. The constructors
     * here never assign them, so a freshly built instance has every field null.
     */
    public static final String DEFAULT_COUNTRY = "";
    public static final String DEFAULT_COUNTRYADCODE = "";
    public static final String DEFAULT_COUNTRYSIMPLENAME = "";
    public static final String DEFAULT_PROVINCE = "";
    public static final String DEFAULT_PROVINCEADCODE = "";
    public static final String DEFAULT_PROVINCESIMPLENAME = "";
    public static final String DEFAULT_CITY = "";
    public static final String DEFAULT_CITYADCODE = "";
    public static final String DEFAULT_CITYSIMPLENAME = "";
    public static final String DEFAULT_COUNTY = "";
    public static final String DEFAULT_COUNTYADCODE = "";
    public static final String DEFAULT_COUNTYSIMPLENAME = "";
    public static final String DEFAULT_TOWN = "";
    public static final String DEFAULT_TOWNADCODE = "";
    public static final String DEFAULT_TOWNSIMPLENAME = "";
    public static final Boolean DEFAULT_CHINESEMAINLAND = true;
    /**
     * Aliases DEFAULT_CHINESEMAINLAND, so both flags default to true through the same Boolean
     * object, and changing that initialiser changes both defaults.
     */
    public static final Boolean DEFAULT_CHINA = DEFAULT_CHINESEMAINLAND;

    public ReGeocodePB()
    {
    }

    /**
     * A setter keyed by wire tag: the matching case casts value to the field's type, stores it,
     * and returns this so calls can chain. Tags outside 1 to 17 fall through the switch and change
     * nothing. A null value clears the field, and a value of the wrong type, such as a String for
     * tag 16, throws ClassCastException.
     */
    public ReGeocodePB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_COUNTRY:
                country = (String)value;
                break;
            case TAG_COUNTRYADCODE:
                countryAdcode = (String)value;
                break;
            case TAG_COUNTRYSIMPLENAME:
                countrySimpleName = (String)value;
                break;
            case TAG_PROVINCE:
                province = (String)value;
                break;
            case TAG_PROVINCEADCODE:
                provinceAdcode = (String)value;
                break;
            case TAG_PROVINCESIMPLENAME:
                provinceSimpleName = (String)value;
                break;
            case TAG_CITY:
                city = (String)value;
                break;
            case TAG_CITYADCODE:
                cityAdcode = (String)value;
                break;
            case TAG_CITYSIMPLENAME:
                citySimpleName = (String)value;
                break;
            case TAG_COUNTY:
                county = (String)value;
                break;
            case TAG_COUNTYADCODE:
                countyAdcode = (String)value;
                break;
            case TAG_COUNTYSIMPLENAME:
                countySimpleName = (String)value;
                break;
            case TAG_TOWN:
                town = (String)value;
                break;
            case TAG_TOWNADCODE:
                townAdcode = (String)value;
                break;
            case TAG_TOWNSIMPLENAME:
                townSimpleName = (String)value;
                break;
            case TAG_CHINESEMAINLAND:
                chineseMainLand = (Boolean)value;
                break;
            case TAG_CHINA:
                china = (Boolean)value;
                break;
        }
        return this;
    }

    /**
     * super(other) runs first, as Java requires. A null other then returns early, leaving a
     * message whose seventeen fields are all null.
     */
    public ReGeocodePB(final ReGeocodePB other)
    {
        super(other);
        if (other == null) {
            return;
        }

        // Copies references, which is enough because String and Boolean are immutable; neither
        // object can alter the other's values afterwards.
        country = other.country;
        countryAdcode = other.countryAdcode;
        countrySimpleName = other.countrySimpleName;
        province = other.province;
        provinceAdcode = other.provinceAdcode;
        provinceSimpleName = other.provinceSimpleName;
        city = other.city;
        cityAdcode = other.cityAdcode;
        citySimpleName = other.citySimpleName;
        county = other.county;
        countyAdcode = other.countyAdcode;
        countySimpleName = other.countySimpleName;
        town = other.town;
        townAdcode = other.townAdcode;
        townSimpleName = other.townSimpleName;
        chineseMainLand = other.chineseMainLand;
        china = other.china;
    }

    /**
     * Returns true at once for the same object. The instanceof test rejects null and other message
     * types. Then each of the seventeen fields is compared with the inherited two-argument equals
     * helper, and the chain stops at the first mismatch.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof ReGeocodePB))
        {
            return false;
        }
        ReGeocodePB other = (ReGeocodePB)obj;
        return equals(country, other.country)
               && equals(countryAdcode, other.countryAdcode)
               && equals(countrySimpleName, other.countrySimpleName)
               && equals(province, other.province)
               && equals(provinceAdcode, other.provinceAdcode)
               && equals(provinceSimpleName, other.provinceSimpleName)
               && equals(city, other.city)
               && equals(cityAdcode, other.cityAdcode)
               && equals(citySimpleName, other.citySimpleName)
               && equals(county, other.county)
               && equals(countyAdcode, other.countyAdcode)
               && equals(countySimpleName, other.countySimpleName)
               && equals(town, other.town)
               && equals(townAdcode, other.townAdcode)
               && equals(townSimpleName, other.townSimpleName)
               && equals(chineseMainLand, other.chineseMainLand)
               && equals(china, other.china);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        // Zero marks "not yet computed", so a message whose mixed value comes out as 0, such as
        // one with every field null, is recomputed on each call.
        if (hashCode == 0)
        {
            // Folds the fields in declaration order with multiplier 37, each null adding 0; int
            // overflow wraps silently. With only chineseMainLand = true set, its term is
            // Boolean.TRUE's hash 1231, and china's null term then gives 1231*37 + 0 = 45547.
            hashCode = ((country != null) ? country.hashCode() : 0);
            hashCode = hashCode * 37 + ((countryAdcode != null) ? countryAdcode.hashCode() : 0);
            hashCode = hashCode * 37 + ((countrySimpleName != null) ? countrySimpleName.hashCode() : 0);
            hashCode = hashCode * 37 + ((province != null) ? province.hashCode() : 0);
            hashCode = hashCode * 37 + ((provinceAdcode != null) ? provinceAdcode.hashCode() : 0);
            hashCode = hashCode * 37 + ((provinceSimpleName != null) ? provinceSimpleName.hashCode() : 0);
            hashCode = hashCode * 37 + ((city != null) ? city.hashCode() : 0);
            hashCode = hashCode * 37 + ((cityAdcode != null) ? cityAdcode.hashCode() : 0);
            hashCode = hashCode * 37 + ((citySimpleName != null) ? citySimpleName.hashCode() : 0);
            hashCode = hashCode * 37 + ((county != null) ? county.hashCode() : 0);
            hashCode = hashCode * 37 + ((countyAdcode != null) ? countyAdcode.hashCode() : 0);
            hashCode = hashCode * 37 + ((countySimpleName != null) ? countySimpleName.hashCode() : 0);
            hashCode = hashCode * 37 + ((town != null) ? town.hashCode() : 0);
            hashCode = hashCode * 37 + ((townAdcode != null) ? townAdcode.hashCode() : 0);
            hashCode = hashCode * 37 + ((townSimpleName != null) ? townSimpleName.hashCode() : 0);
            // Boolean hashes are 1231 for true and 1237 for false, so either flag adds a nonzero
            // term whenever it is set.
            hashCode = hashCode * 37 + ((chineseMainLand != null) ? chineseMainLand.hashCode() : 0);
            hashCode = hashCode * 37 + ((china != null) ? china.hashCode() : 0);
            // The cached value is not refreshed if public fields change later, so fill every field
            // before the object is hashed or used as a map key.
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
