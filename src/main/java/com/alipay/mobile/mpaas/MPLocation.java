/*
 * Snapshot of one location fix: create() copies values out of an LBSLocation, and the object then
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * together define one wire format, writing and reading the same fields in the same order, with
 * booleans as single bytes and the nullable locationtime guarded by a presence byte. The public
 * methods only read fields; no shown method changes them after construction.
 */
package com.alipay.mobile.mpaas;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

/**
 * Parcelable lets instances cross Binder and Intent boundaries; CREATOR below rebuilds them on the
 * receiving side from the bytes writeToParcel produced.
 */
public class MPLocation implements Parcelable {

    private double                latitude;
    private double                longitude;
    private String                encryptLocation;           // 加密定位信息
    private String                country;
    private String                province;                  // 所在省
    private String                city;                      // 所在市
    private String                district;                  // 所在区
    @Deprecated
    private String                cityCode;                  // 行政区号
    private String                adCode;                    // 所在区域
    private boolean               isGetAMapAPP          =false;             // 是否从AMapApp获取到数据，主动请求数据使用
    private String                fineLocation;              // 精准定位数据
    private String                fineLocationkey;           // 精准定位key
    private String                corseLocation;             // 粗粒度定位数据
    private String                corseLocationkey;          // 粗粒度定位key
    private String                wifiLocation;              // Wifi定位数据
    private String                wifiLocationkey;
    private String                cellInfo;                  // 基站信息
    private String                cellInfokey;               // 基站key
    private float                   accuracy;                  // 精度
    private String                street;                    // 街道
    private String                address;                   // 国内的完整地址
    /**
     * Boxed Long so a missing time can be null; the parcel code puts a 0/1 flag byte before it for
     * that reason.
     */
    private Long                  locationtime;              // 定位时间
    private String                aoiname;                   // 感兴趣点的名称
    private String                cityAdcode;                // 城市编码 city adCode
    private String                districtAdcode;            // 区域编码(districtAdcode) adCode
    private boolean               isCache;                   // 是否是缓存定位
    private boolean               isReGeocoded           =false;            // 是否解析过地址信息
    /**
     * -1 stands for not set; create() never copies this field, so instances from create() keep -1,
     * while parceled ones carry whatever value was written.
     */
    private int                   reGeocodeLevel         =-1;           // 地址解析的层级
    private com.alipay.mobile.map.model.geocode.ReGeocodeResult reGeocodeResult;                // 地址解析的信息
    private boolean               isWifiCompensation =false;        // 当前定位是否有Wifi补充位置信息, true代表有补充
    /**
     * Neither this nor isWifiCompensation is filled by create(); they hold 0 and false unless
     * restored from a parcel.
     */
    private long                  localTime;                 // 当前设备定位时间

    /**
     * bearing and altitude are the last two values in the parcel; any field added to the format
     * must take the same position in both the writer and the reader.
     */
    private float                   bearing;                   //方向
    private double                altitude;                  //海拔

    public MPLocation() {

    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; a Parcel carries no field
     * names, so reordering or adding a field on one side only shifts every later value. CREATOR
     * calls this.
     */
    protected MPLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        encryptLocation = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        cityCode = in.readString();
        adCode = in.readString();
        // Booleans travel as one byte; any nonzero value reads as true, matching the 1/0 written
        // by writeToParcel.
        isGetAMapAPP = in.readByte() != 0;
        fineLocation = in.readString();
        fineLocationkey = in.readString();
        corseLocation = in.readString();
        corseLocationkey = in.readString();
        wifiLocation = in.readString();
        wifiLocationkey = in.readString();
        cellInfo = in.readString();
        cellInfokey = in.readString();
        accuracy = in.readFloat();
        street = in.readString();
        address = in.readString();
        // Presence flag: 0 means the time was null and no long follows; otherwise the next value
        // is the long itself.
        if (in.readByte() == 0) {
            locationtime = null;
        } else {
            locationtime = in.readLong();
        }
        aoiname = in.readString();
        cityAdcode = in.readString();
        districtAdcode = in.readString();
        isCache = in.readByte() != 0;
        isReGeocoded = in.readByte() != 0;
        reGeocodeLevel = in.readInt();
        // Uses ReGeocodeResult's class loader so the nested Parcelable class can be found when
        // unparceling; a null written by writeToParcel comes back as null.
        reGeocodeResult = in.readParcelable(ReGeocodeResult.class.getClassLoader());
        isWifiCompensation = in.readByte() != 0;
        localTime = in.readLong();
        bearing = in.readFloat();
        altitude = in.readDouble();
    }

    /**
     * Required static factory of the Parcelable contract; Android looks it up by the name CREATOR,
     * so it must stay public static final.
     */
    public static final Creator<MPLocation> CREATOR = new Creator<MPLocation>() {
        @Override
        public MPLocation createFromParcel(Parcel in) {
            return new MPLocation(in);
        }

        @Override
        public MPLocation[] newArray(int size) {
            // Elements of the new array start as null.
            return new MPLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format read by the Parcel constructor: doubles, strings,
        // booleans as bytes, a flag-prefixed long, then the nested ReGeocodeResult; change both
        // methods together.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(encryptLocation);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(cityCode);
        dest.writeString(adCode);
        dest.writeByte((byte) (isGetAMapAPP ? 1 : 0));
        dest.writeString(fineLocation);
        dest.writeString(fineLocationkey);
        dest.writeString(corseLocation);
        dest.writeString(corseLocationkey);
        dest.writeString(wifiLocation);
        dest.writeString(wifiLocationkey);
        dest.writeString(cellInfo);
        dest.writeString(cellInfokey);
        dest.writeFloat(accuracy);
        dest.writeString(street);
        dest.writeString(address);
        // A null Long can't go through writeLong, so a 0 byte marks null and a 1 byte precedes the
        // value; for example, locationtime 1000 writes byte 1 then long 1000.
        if (locationtime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(locationtime);
        }
        dest.writeString(aoiname);
        dest.writeString(cityAdcode);
        dest.writeString(districtAdcode);
        dest.writeByte((byte) (isCache ? 1 : 0));
        dest.writeByte((byte) (isReGeocoded ? 1 : 0));
        dest.writeInt(reGeocodeLevel);
        // flags are passed on so the nested object sees the same write context, such as
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(reGeocodeResult, flags);
        dest.writeByte((byte) (isWifiCompensation ? 1 : 0));
        dest.writeLong(localTime);
        dest.writeFloat(bearing);
        dest.writeDouble(altitude);
    }

    /**
     * Returns null for a null source, otherwise a new instance filled from the LBSLocation
     * getters. cityCode, reGeocodeLevel, isWifiCompensation and localTime are not copied, so they
     * keep null, -1, false and 0.
     */
    public static MPLocation create(LBSLocation location){
        if(location==null){
            return null;
        }
        MPLocation location1 = new MPLocation();
        location1.accuracy=location.getAccuracy();
        location1.adCode=location.getAdCode();
        location1.address=location.getAddress();
        location1.aoiname=location.getAoiname();
        location1.cellInfo=location.getCellInfo();
        location1.cellInfokey=location.getCellInfokey();
        location1.city=location.getCity();
        location1.country=location.getCountry();
        location1.cityAdcode=location.getCityAdcode();
        location1.corseLocation=location.getCorseLocation();
        location1.corseLocationkey=location.getCorseLocationkey();
        location1.district=location.getDistrict();
        location1.districtAdcode=location.getDistrictAdcode();
        location1.encryptLocation=location.getEncryptLocation();
        location1.fineLocation=location.getFineLocation();
        location1.fineLocationkey=location.getFineLocationkey();
        location1.isGetAMapAPP=location.getIsGetAMapAPP();
        location1.latitude=location.getLatitude();
        location1.locationtime=location.getLocationtime();
        location1.longitude=location.getLongitude();
        location1.province=location.getProvince();
        location1.street=location.getStreet();
        location1.wifiLocation=location.getWifiLocation();
        location1.wifiLocationkey=location.getWifiLocationkey();
        location1.isCache=location.isCache();
        location1.isGetAMapAPP=location.getIsGetAMapAPP();
        location1.isReGeocoded=location.isReGeocoded();
        location1.bearing=location.getBearing();
        location1.altitude=location.getAltitude();
        location1.reGeocodeResult=location.getReGeocodeResult();
        return location1;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null prints as the text null, so a
        // missing city shows as city='null'; locationtime prints null when absent.
        final StringBuffer sb = new StringBuffer("MPLocation{");
        sb.append("latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", encryptLocation='").append(encryptLocation).append('\'');
        sb.append(", country='").append(country).append('\'');
        sb.append(", province='").append(province).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", district='").append(district).append('\'');
        sb.append(", cityCode='").append(cityCode).append('\'');
        sb.append(", adCode='").append(adCode).append('\'');
        sb.append(", isGetAMapAPP=").append(isGetAMapAPP);
        sb.append(", fineLocation='").append(fineLocation).append('\'');
        sb.append(", fineLocationkey='").append(fineLocationkey).append('\'');
        sb.append(", corseLocation='").append(corseLocation).append('\'');
        sb.append(", corseLocationkey='").append(corseLocationkey).append('\'');
        sb.append(", wifiLocation='").append(wifiLocation).append('\'');
        sb.append(", wifiLocationkey='").append(wifiLocationkey).append('\'');
        sb.append(", cellInfo='").append(cellInfo).append('\'');
        sb.append(", cellInfokey='").append(cellInfokey).append('\'');
        sb.append(", accuracy=").append(accuracy);
        sb.append(", street='").append(street).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", locationtime=").append(locationtime);
        sb.append(", aoiname='").append(aoiname).append('\'');
        sb.append(", cityAdcode='").append(cityAdcode).append('\'');
        sb.append(", districtAdcode='").append(districtAdcode).append('\'');
        sb.append(", isCache=").append(isCache);
        sb.append(", isReGeocoded=").append(isReGeocoded);
        sb.append(", reGeocodeLevel=").append(reGeocodeLevel);
        sb.append(", reGeocodeResult=").append(reGeocodeResult);
        sb.append(", isWifiCompensation=").append(isWifiCompensation);
        sb.append(", localTime=").append(localTime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 位置加密后的字符串
     */
    public String getEncryptLocation() {
        return encryptLocation;
    }

    /**
     * 国家
     */
    public String getCountry() {
        return country;
    }

    /**
     * 省份
     */
    public String getProvince() {
        return province;
    }

    /**
     * 城市
     */
    public String getCity() {
        return city;
    }

    /**
     * 区县
     */
    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    /**
     * 是否从AMAP获取到数据
     */
    public boolean isGetAMapAPP() {
        // Reads the flag copied from LBSLocation.getIsGetAMapAPP() in create(); false when built
        // with the no-argument constructor.
        return isGetAMapAPP;
    }

    /**
     * 精准定位数据
     */
    public String getFineLocation() {
        return fineLocation;
    }

    public String getFineLocationkey() {
        return fineLocationkey;
    }

    public String getCorseLocation() {
        return corseLocation;
    }

    public String getCorseLocationkey() {
        return corseLocationkey;
    }

    public String getWifiLocation() {
        return wifiLocation;
    }

    public String getWifiLocationkey() {
        return wifiLocationkey;
    }

    public String getCellInfo() {
        return cellInfo;
    }

    public String getCellInfokey() {
        return cellInfokey;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    /**
     * May return null when no time was set or the parceled flag byte was 0.
     */
    public Long getLocationtime() {
        return locationtime;
    }

    public String getAoiname() {
        return aoiname;
    }

    public String getCityAdcode() {
        return cityAdcode;
    }

    public String getDistrictAdcode() {
        // districtAdcode and cityAdcode are separate from adCode; create() copies each one
        // independently from its own getter.
        return districtAdcode;
    }

}
