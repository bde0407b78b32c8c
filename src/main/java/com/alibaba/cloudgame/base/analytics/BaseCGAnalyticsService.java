/*
 * Holds the shared reporting state for one bizId: device utdid, app and SDK version, access key,
 * game and session fields, and one chain ID per chain type. Subclasses send events through
 * commitEvent, and the helpers here build record, request and chain IDs and the common argument
 * maps. init must run first, since IDs made before it start with the "unknown" utdid. Timestamps
 * come from the corrected clock of the CGHttpRequestProtocol registered for this bizId when there
 * is one, and from the device clock otherwise.
 */
package com.alibaba.cloudgame.base.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseCGAnalyticsService {
    /**
     * Gives a 17-character timestamp with millisecond precision and no separators, which is used
     * as the middle part of every generated ID.
     */
    private static final String              CONST_TIME_STAMP_FORMAT  = "yyyyMMddHHmmssSSS";
    public static final  String              CHAIN_TYPE_INIT          = "0";
    public static final  String              CHAIN_TYPE_GAMING        = "10";
    public static final  String              CHAIN_TYPE_REGION        = "20";
    /**
     * Static, so one offset is shared by all instances; here it is only stored and returned.
     */
    protected static     long                mTimestampOffset         = 0;
    /**
     * SimpleDateFormat is not thread-safe, so formatData locks on this shared instance.
     */
    private static final SimpleDateFormat    DATE_FORMAT              = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
    protected            Context             mContext;
    protected            String              mBizId;
    protected            String              mAppKey;
    protected            String              mUtdid                   = "unknown";
    protected            String              mGuid;
    protected            String              mGameId;
    protected            String              mGameType;
    protected            String              mInstanceId;
    protected            String              mContainerId;
    protected            String              mVmId;
    protected            String              mISV;
    protected            String              mGameISV;
    protected            String              mGameVersionId;
    protected            String              mUserId;
    protected            int                 mTrafficUid;
    protected            String              mSdkVersion              = "unknown";
    protected            String              mAppVersion              = "unknown";
    protected            OnInitListener      mOnInitListener;
    /**
     * Starts at -1 so the pre-increment makes the first record ID end in 0.
     */
    private              int                 mRecordIdIndex           = -1;
    private              Map<String, String> mChainIdMap              = new HashMap<>();
    /**
     * Request IDs start at 1 and stay distinct across threads; record IDs use a plain int and do
     * not.
     */
    private final        AtomicInteger       mRequestIdIndexAtomicInteger = new AtomicInteger(1);
    private              Random              mRandomInstance          = new Random();

    private static String formatData(long dataTime) {
        synchronized (DATE_FORMAT) {
            // Setting the default zone on every call means a change to the device time zone shows
            // up in the next timestamp.
            DATE_FORMAT.setTimeZone(TimeZone.getDefault());
            return DATE_FORMAT.format(dataTime);
        }
    }

    /**
     * Returns the installed versionName, and falls back to appVersion on a null context or on any
     * exception such as an unknown package name; String.valueOf turns a null versionName into
     * "null".
     */
    private String getAppVersion(Context context, String appVersion) {
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (pi != null) {
                        return String.valueOf(pi.versionName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    /**
     * 获取链路 ID
     *
     * @param chainType 链路类型
     */
    public String getChainId(String chainType) {
        // Unknown chain types give "" rather than null; stored values are never empty, because
        // putChainId replaces an empty ID with a generated one.
        if (mChainIdMap.isEmpty() || !mChainIdMap.containsKey(chainType)) {
            return "";
        }
        return mChainIdMap.get(chainType);
    }

    public String getChainIdType() {
        // Gives "10" once a gaming chain ID has been stored and "0" until then.
        return TextUtils.isEmpty(getChainId(CHAIN_TYPE_GAMING)) ? CHAIN_TYPE_INIT :CHAIN_TYPE_GAMING;
    }


    /**
     * 生成记录 ID：utdid + 时间戳 + 自增序号
     */
    public String getGenerateRecordId() {
        // Example: the first two calls give utdid + timestamp + "0" and then utdid + timestamp +
        // "1".
        return mUtdid + getTimeStampFormatTimeString() + (++mRecordIdIndex);
    }

    /**
     * 获取通用键值
     */
    public Map<String, String> getGloabalNormalArgs() {
        // A fresh map each time, so callers may change it; values can be null, for example the
        // access key before refreshAppKey is called.
        Map<String, String> normalArgsMap = new HashMap<>();
        normalArgsMap.put("sdkVersion", mSdkVersion);
        normalArgsMap.put("accessKey", mAppKey);
        normalArgsMap.put("appVersion", mAppVersion);
        return normalArgsMap;
    }

    /**
     * 获取所有键值
     *
     * @param chainType 链路类型
     */
    public Map<String, String> getNormalArgs(String chainType) {
        // Every call uses up one record ID. isv, gameId and guid are added only when non-empty, so
        // they are left out rather than sent blank.
        Map<String, String> normalArgs = new HashMap<>();
        normalArgs.putAll(getGloabalNormalArgs());
        normalArgs.put("chainType", chainType);
        normalArgs.put("chainId", getChainId(chainType));
        normalArgs.put("recordId", getGenerateRecordId());
        if (!TextUtils.isEmpty(mISV)) {
            normalArgs.put("isv",mISV);
        }
        if (!TextUtils.isEmpty(mGameId)) {
            normalArgs.put("gameId",mGameId);
        }

        if (!TextUtils.isEmpty(mGuid)) {
            normalArgs.put("guid",mGuid);
        }

        return normalArgs;
    }

    public String getTimeStampFormatTimeString() {
        // The service is looked up on every call, so a CGHttpRequestProtocol registered after init
        // is still used.
        CGHttpRequestProtocol requestProtocol = CloudGameService.getMultipInstanceService(mBizId, CGHttpRequestProtocol.class);
        if (requestProtocol != null) {
            return formatData(requestProtocol.getCorrectionTimeMillis());
        }
        return formatData(System.currentTimeMillis());
    }

    public abstract void commitEvent(String s, String s1, Map<String, Object> map);

    public abstract void commitEvent(String s, String s1, Map<String, Object> map, BaseCGAnalyticsService.OnSendListener onSendListener);

    public void init(Context context, String bizId, String sdkVersion, BaseCGAnalyticsService.OnInitListener onInitListener) {
        mContext = context;
        mBizId = bizId;
        this.mSdkVersion = sdkVersion;
        // The utdid is set before any chain or record ID can be generated from it. The listener is
        // only stored here and never called.
        mUtdid = UTDevice.getUtdid(context);
        mAppVersion = getAppVersion(context, "unknown");
        mOnInitListener = onInitListener;
    }

    public void putChainId(String chainType, String chainId) {
        // A null or empty chainId gets a generated one, so a chain type always ends up with a
        // usable ID.
        if (TextUtils.isEmpty(chainId)) {
            this.putChainId(chainType);
        } else {
            mChainIdMap.put(chainType, chainId);
        }
    }

    public void putChainId(String chainType) {
        // Replaces any ID already stored for this type. The format is utdid + 17-character
        // timestamp + a four-digit random number.
        mChainIdMap.put(chainType, mUtdid + getTimeStampFormatTimeString() + get4RandomNum());
    }

    private String get4RandomNum() {
        // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999, so the number is
        // always four digits.
        return String.valueOf(mRandomInstance.nextInt(9000) + 1000);
    }

    public String getGenerateRequestId() {
        return mUtdid + getTimeStampFormatTimeString() + mRequestIdIndexAtomicInteger.getAndIncrement();
    }

    public JSONObject getSlsArgsMap() {
        // The base returns null; subclasses may supply their own map.
        return null;
    }

    public long getTimestampOffset() {
        return mTimestampOffset;
    }

    /**
     * 获取 UserId
     *
     * @return userId
     */
    public String getUserId() {
        return this.mUserId;
    }

    public void refreshAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    public void setContainerId(String containerId) {
        this.mContainerId = containerId;
    }

    public void setGameISV(String gameISV) {
        this.mGameISV = gameISV;
    }

    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    public void setGameType(String gameType) {
        this.mGameType = gameType;
    }

    public void setGameVersionId(String gameVersionId) {
        this.mGameVersionId = gameVersionId;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    public void setISV(String stage) {
        this.mISV = stage;
    }

    public void setInstanceId(String instanceId) {
        this.mInstanceId = instanceId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.mSdkVersion = sdkVersion;
    }

    /**
     * Static, so the new offset applies to every instance at once.
     */
    public static void setTimestampOffset(long timestampOffset) {
        BaseCGAnalyticsService.mTimestampOffset = timestampOffset;
    }

    public void setTrafficUid(int trafficUid) {
        this.mTrafficUid = trafficUid;
    }

    /**
     * 设置 userId
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUtdid(String utdid) {
        this.mUtdid = utdid;
    }

    public void setVmId(String vmId) {
        this.mVmId = vmId;
    }

    public interface OnInitListener {
        void initFailed(int errorCode, String errorMsg);

        void initSuccess();
    }

    public interface OnSendListener {
        void sendFail();

        void sendSuccess();
    }


}
