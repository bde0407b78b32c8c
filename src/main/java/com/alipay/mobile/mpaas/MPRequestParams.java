/*
 * Options for one location request: callers chain Builder setters, build() copies every builder
 * value into a new MPRequestParams, and the instance stays mutable through its own setters
 * afterwards. Because the constructor assigns every field from the builder, the field initializers
 * here never survive: a builder that never calls cacheTime, overTime or needAddress yields 0, 0
 * and false, not 30000, 31000 and true. getReGeoLevel and getReGeoCodeLevel, and their setters,
 * share one field.
 */
package com.alipay.mobile.mpaas;

import com.alipay.mobile.common.lbs.LBSLocation;

import java.util.concurrent.TimeUnit;

public class MPRequestParams {
    /**
     * Named like its type; in expressions LBSLocation means this field, while in type positions it
     * still names the class, so the declaration compiles.
     */
    private LBSLocation LBSLocation;
    /**
     * Milliseconds, as TimeUnit.SECONDS.toMillis(30) = 30000 shows; the constructor overwrites
     * this initializer with the builder's value.
     */
    private long              cacheTime              =TimeUnit.SECONDS.toMillis(30);           // 缓存定位时长
    private long              overTime               =TimeUnit.SECONDS.toMillis(31);            // 超时时间
    private boolean           needAddress            =true;            // 是否需要地址信息
    private String            bizType;                                 // 业务标识
    private boolean           needSpeed;                               // 速度
    private boolean           isH5                   =false;
    private boolean           wifiScan               =false;
    private boolean           locationFromAmapApp    =false;             // 是否从高德APP获取
    private float               minDistance;                             // 最小定位变化距离
    /**
     * Stored as given; getRequestRule/setRequestRule expose it, and the builder sets it through
     * mRequestRule(int).
     */
    private int                 mRequestRule           =0; // 定位请求规则
    private int mReGeoCodeLevel;                        // 返回地址解析层级
    private int               callbackInterval       =0; // 返回定位结果的最小间隔
    private boolean         highAccuracy;

    /**
     * Private so instances only come from Builder.build(). Field initializers run before this
     * body, then each assignment replaces them, so every field ends up equal to the builder's
     * value.
     */
    private MPRequestParams(Builder builder) {
        highAccuracy = builder.highAccuracy;
        cacheTime = builder.cacheTime;
        overTime = builder.overTime;
        needAddress = builder.needAddress;
        bizType = builder.bizType;
        needSpeed = builder.needSpeed;
        isH5 = builder.isH5;
        wifiScan = builder.wifiScan;
        locationFromAmapApp = builder.locationFromAmapApp;
        minDistance = builder.minDistance;
        mRequestRule = builder.mRequestRule;
        // The builder's reGeoLevel lands in mReGeoCodeLevel, which both getReGeoLevel and
        // getReGeoCodeLevel read.
        mReGeoCodeLevel = builder.reGeoLevel;
        // Reference assignment: the built params and the builder point at the same LBSLocation
        // object.
        LBSLocation = builder.LBSLocation;
        callbackInterval = builder.callbackInterval;
    }


    /**
     * Only way to get a Builder, since its constructor is private; each call returns a fresh
     * builder holding Java defaults.
     */
    public static Builder newMPRequestParams() {
        return new Builder();
    }

    public int getRequestRule() {
        return mRequestRule;
    }

    public void setRequestRule(int mRequestRule) {
        this.mRequestRule = mRequestRule;
    }

    public int getReGeoCodeLevel() {
        return mReGeoCodeLevel;
    }

    public void setReGeoCodeLevel(int mReGeoCodeLevel) {
        this.mReGeoCodeLevel = mReGeoCodeLevel;
    }

    public LBSLocation getLBSLocation() {
        return LBSLocation;
    }

    public void setLBSLocation(LBSLocation LBSLocation) {
        this.LBSLocation = LBSLocation;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    /**
     * Same field as getReGeoCodeLevel; a value set through either pair of accessors is visible
     * through the other.
     */
    public int getReGeoLevel() {
        return mReGeoCodeLevel;
    }

    public void setReGeoLevel(int mReGeoCodeLevel) {
        this.mReGeoCodeLevel = mReGeoCodeLevel;
    }

    public int getCallbackInterval() {
        return callbackInterval;
    }

    public void setCallbackInterval(int mCallbackInterval) {
        this.callbackInterval = mCallbackInterval;
    }


    public boolean isHighAccuracy() {
        return highAccuracy;
    }

    public void setHighAccuracy(boolean highAccuracy) {
        this.highAccuracy = highAccuracy;
    }


    public long getCacheTime() {
        return cacheTime;
    }

    /**
     * An int argument such as setCacheTime(5000) picks this overload over the long one, as the
     * more specific match; the value widens to 5000L, so both overloads store the same number.
     */
    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }


    /**
     * 获取定位超时时间
     */
    public long getOverTime() {
        return overTime;
    }

    /**
     * int overload of the long setter above; a plain int argument resolves here and is widened,
     * with the same effect.
     */
    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }


    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }


    /**
     * 是否需要速度
     */
    public boolean isNeedSpeed() {
        return needSpeed;
    }

    public void setNeedSpeed(boolean needSpeed) {
        this.needSpeed = needSpeed;
    }

    public boolean isH5() {
        return isH5;
    }

    public void setH5(boolean h5) {
        isH5 = h5;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }

    public boolean isLocationFromAmapApp() {
        return locationFromAmapApp;
    }

    public void setLocationFromAmapApp(boolean locationFromAmapApp) {
        this.locationFromAmapApp = locationFromAmapApp;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }


    /**
     * Fields start at Java defaults (0, 0f, false, null) and take no defaults from
     * MPRequestParams; each setter returns this for chaining.
     */
    public static final class Builder {
        private long            cacheTime;
        private long            overTime;
        private boolean         needAddress;
        private String          bizType;
        private boolean         needSpeed;
        private boolean         isH5;
        private boolean         wifiScan;
        private boolean         locationFromAmapApp;
        private float             minDistance;
        private int               mRequestRule;
        private LBSLocation LBSLocation;
        private int               reGeoLevel;
        private int               callbackInterval;
        private boolean         highAccuracy;

        private Builder() {
        }



        /**
         * May be called repeatedly; each call makes a separate MPRequestParams from the builder's
         * current values, so later builder changes don't alter instances already built.
         */
        public MPRequestParams build() {
            return new MPRequestParams(this);
        }


        public Builder highAccuracy(boolean highAccuracy) {
            this.highAccuracy = highAccuracy;
            return this;
        }

        public Builder cacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        public Builder overTime(long overTime) {
            this.overTime = overTime;
            return this;
        }

        public Builder needAddress(boolean needAddress) {
            this.needAddress = needAddress;
            return this;
        }

        public Builder bizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder needSpeed(boolean needSpeed) {
            this.needSpeed = needSpeed;
            return this;
        }

        public Builder isH5(boolean isH5) {
            this.isH5 = isH5;
            return this;
        }

        public Builder wifiScan(boolean wifiScan) {
            this.wifiScan = wifiScan;
            return this;
        }

        public Builder locationFromAmapApp(boolean locationFromAmapApp) {
            this.locationFromAmapApp = locationFromAmapApp;
            return this;
        }

        public Builder minDistance(float minDistance) {
            this.minDistance = minDistance;
            return this;
        }
        /**
         * Stores the rule as given; it is copied to mRequestRule by the constructor.
         */
        public Builder mRequestRule(int requestRule) {
            this.mRequestRule = requestRule;
            return this;
        }
        /**
         * Stores the passed lastLocation as the request's LBSLocation; null is accepted and stays
         * null.
         */
        public Builder LBSLocation(LBSLocation lastLocation) {
            this.LBSLocation = lastLocation;
            return this;
        }
        public Builder reGeoLevel(int reGeoLevel) {
            this.reGeoLevel = reGeoLevel;
            return this;
        }
        /**
         * int, unlike cacheTime and overTime, which are long; copied to callbackInterval in the
         * constructor.
         */
        public Builder callbackInterval(int callbackInterval) {
            this.callbackInterval = callbackInterval;
            return this;
        }


    }
}
