// Stand-in for the mPaaS location SDK's fix: where and when the device was, with the address
// resolved for it. Location is not rebuilt, so no fix is ever produced here; the fields stay at
// their defaults unless a subclass answers otherwise.
package com.alipay.mobile.common.lbs;

import com.alipay.mobile.map.model.geocode.ReGeocodeResult;

public class LBSLocation {
    protected double latitude;
    protected double longitude;
    protected float accuracy;
    protected float bearing;
    protected double altitude;
    protected Long locationtime;
    protected String country;
    protected String province;
    protected String city;
    protected String cityAdcode;
    protected String district;
    protected String districtAdcode;
    protected String adCode;
    protected String street;
    protected String address;
    protected String aoiname;
    protected String fineLocation;
    protected String fineLocationkey;
    protected String corseLocation;
    protected String corseLocationkey;
    protected String wifiLocation;
    protected String wifiLocationkey;
    protected String cellInfo;
    protected String cellInfokey;
    protected String encryptLocation;
    protected boolean isGetAMapAPP;
    protected boolean cache;
    protected boolean reGeocoded;
    protected boolean wifiCompensation;
    protected ReGeocodeResult reGeocodeResult;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getAccuracy() { return accuracy; }
    public float getBearing() { return bearing; }
    public double getAltitude() { return altitude; }
    public Long getLocationtime() { return locationtime; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityAdcode() { return cityAdcode; }
    public String getDistrict() { return district; }
    public String getDistrictAdcode() { return districtAdcode; }
    public String getAdCode() { return adCode; }
    public String getStreet() { return street; }
    public String getAddress() { return address; }
    public String getAoiname() { return aoiname; }
    public String getFineLocation() { return fineLocation; }
    public String getFineLocationkey() { return fineLocationkey; }
    public String getCorseLocation() { return corseLocation; }
    public String getCorseLocationkey() { return corseLocationkey; }
    public String getWifiLocation() { return wifiLocation; }
    public String getWifiLocationkey() { return wifiLocationkey; }
    public String getCellInfo() { return cellInfo; }
    public String getCellInfokey() { return cellInfokey; }
    public String getEncryptLocation() { return encryptLocation; }
    public boolean getIsGetAMapAPP() { return isGetAMapAPP; }
    public boolean isCache() { return cache; }
    public boolean isReGeocoded() { return reGeocoded; }
    public boolean isWifiCompensation() { return wifiCompensation; }
    public ReGeocodeResult getReGeocodeResult() { return reGeocodeResult; }
}
