/*
 * Holds the per-session settings passed as basicInfo to RtsService's connect, create and join
 * calls and to its newStreamFor methods. These are an optional token, a host override, flags for
 * gzone, foreground login and gzip, the app name, a replay range of message IDs and an options bit
 * set. The token and the replay range are fixed when the object is built. Only the constructor
 * that takes lowMsgID and highMsgID sets a non-zero range; every other constructor leaves both at
 * 0.
 */
package com.alipay.mobile.streamingrpc.rts.api;

import com.alipay.mobile.common.netsdkextdependapi.appinfo.AppInfoUtil;

/**
 * rts基础信息
 */
public class RtsCommonInfo {
    /**
     * 客户端支持会话重放;
     */
    public static final int OPTIONS_SUPPORT_REPLAY = 1;

    /**
     * 客户端启用延迟ACK;
     */
    public static final int OPTIONS_USE_DELAYACK = 2;

    /**
     * host;
     */
    public String userHost = null;

    /**
     * 是否内部切换使用金融云
     */
    public boolean useGzone = false;

    /**
     * 是否使用前台账户
     */
    public boolean enableFgLogin = false;

    /**
     * 是否开启gzip
     */
    public boolean enableGzip = false;

    /**
     * The initializer runs for every constructor, so the product name from AppInfoUtil is always
     * fetched; only the three-string constructor then overwrites it with its argument.
     */
    public String appName = AppInfoUtil.getProductName();

    /**
     * Null when built with the no-argument or the int constructor.
     */
    private final String token;

    /**
     * 重放消息区间起始;
     */
    private final long lowMsgID;

    /**
     * 重放消息区间结束;
     */
    private final long highMsgID;

    /**
     * rts 各种被动行为控制字段， 比如，手机端是否支持重放，是否使用延时ack，见 OPTIONS_xxxx;
     */
    private int options;

    public RtsCommonInfo() {
        this.token = null;
        this.lowMsgID = 0;
        this.highMsgID = 0;
        this.options = 0;
    }

    public RtsCommonInfo(String token) {
        this.token = token;

        this.lowMsgID = 0;
        this.highMsgID = 0;
        this.options = 0;
    }

    /**
     * Only token and userHost come from the arguments; the public flags keep their false defaults
     * until set directly.
     */
    public RtsCommonInfo(String token, String userHost) {
        this.token = token;

        this.lowMsgID = 0;
        this.highMsgID = 0;
        this.userHost = userHost;
        this.options = 0;
    }

    public RtsCommonInfo(String token, String userHost, String appName) {
        this.token = token;
        this.lowMsgID = 0;
        this.highMsgID = 0;
        this.userHost = userHost;
        this.options = 0;
        this.appName = appName;
    }

    /**
     * Options is a bit set, so flags are combined with OR: OPTIONS_SUPPORT_REPLAY |
     * OPTIONS_USE_DELAYACK gives 1 | 2 = 3.
     */
    public RtsCommonInfo(int options) {

        this.token = null;
        this.lowMsgID = 0;
        this.highMsgID = 0;
        this.options = options;
    }

    /**
     * The two IDs are stored as given; nothing checks that lowMsgID is at most highMsgID.
     */
    public RtsCommonInfo(String token, final long lowMsgID, final long highMsgID) {

        this.token = token;
        this.lowMsgID = lowMsgID;
        this.highMsgID = highMsgID;
        this.options = 0;
    }

    public long getHighMsgID() {
        return highMsgID;
    }

    public long getLowMsgID() {
        return lowMsgID;
    }

    public int getOptions() {
        return options;
    }

    public String getToken() {
        return token;
    }

    public String getUserHost() {
        return userHost;
    }

    /**
     * Replaces the whole bit set; to add one flag, OR it with getOptions() first, e.g. 1 | 2 = 3.
     */
    public void setOptions(int options) {
        this.options = options;
    }

    /**
     * 设置用户地址，即指定IP端口
     */
    public void setUserHost(String host) {
        this.userHost = host;
    }
}
