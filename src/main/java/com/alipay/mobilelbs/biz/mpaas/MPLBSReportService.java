/*
 * Builds and sends a check-in RPC carrying the device's location, Wi-Fi data and device
 * identifiers. Public entry points either take a ready LBSLocation (report) or first request a
 * fresh location and report from its callback (reportLocation → wait4Location → report).
 * needAutoUploadLocation reads a boolean meta-data flag from the app manifest. report consults it
 * only when ignoreSwitch is true, and MPLBSUploadAction consults it before startup uploads.
 * buildWifiInfo puts the connected network first, or a sentinel entry when there is none.
 * extraInfos then inspects and may remove that first entry, so the two must run in that order on
 * the same list.
 */
package com.alipay.mobilelbs.biz.mpaas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.LBSLocationManagerService;
import com.alipay.mobile.framework.service.OnLBSLocationListener;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.lbs.MLBSApi;
import com.alipay.mobilegeocoding.common.service.facade.vo.WifiInfoPB;
import com.alipay.mobilegeocoding.rpc.checkin.UserCheckInService;
import com.alipay.mobilegeocoding.rpc.checkin.req.EntryStringString;
import com.alipay.mobilegeocoding.rpc.checkin.req.MapStringString;
import com.alipay.mobilegeocoding.rpc.checkin.req.UserCheckInRequestPB;
import com.alipay.mobilegeocoding.rpc.checkin.resp.UserCheckInResponsePB;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报地点
 *
 */
public class MPLBSReportService {

    private static final String TAG = MPLBSReportService.class.getName();

    /**
     * Manifest meta-data key read by needAutoUploadLocation; it defaults to false when absent.
     */
    private static final String MANIFEST_META_KEY_AUTO_UPLOAD = "com.mpaas.lbs.autoCheckIn";

    /**
     * No Connected WIFI
     */
    private static final String NO_CONNECTED_WIFI = "no_connected_wifi";

    /**
     * Passed by MPLBSUploadAction.uploadLocationStartUp into reportLocation, where it becomes the
     * appkey of the request.
     */
    public static final String REPORT_NAME_START_UP = "report_name_start_up";

    /**
     * 上报地点信息
     * @param ignoreSwitch 非强制上报 会受得阈值控制
     */
    public static boolean report(LBSLocation latLon,String userId,String appkey,boolean ignoreSwitch) {
        // With ignoreSwitch true the manifest flag must be set; with false the check is skipped
        // and the upload proceeds.
        if (ignoreSwitch && !needAutoUploadLocation()) {
            LoggerFactory.getTraceLogger().info( TAG ,"auto checkIn disabled");
            return false;
        }
        UserCheckInService su = ((RpcService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName())).getRpcProxy(UserCheckInService.class);

        UserCheckInRequestPB request = new UserCheckInRequestPB();
        request.appKey = appkey;
        request.latitude = latLon.getLatitude();
        request.longitude = latLon.getLongitude();
        request.ip = ip();
        request.source = appId();
        request.userId = userId;
        request.checkInTime = checkInTime();
        // wifiInfos must be assigned before extraInfos runs, because extraInfos may remove the
        // sentinel entry from this same list object and so changes what is sent.
        request.wifiInfos = buildWifiInfo();
        request.extraInfos = extraInfos(latLon, request.wifiInfos);
        LoggerFactory.getTraceLogger().info( TAG ,"doUpload checkIn request pb" + request.toString());
        UserCheckInResponsePB response;
        // Any exception from the RPC call is logged and turned into false, so callers never see
        // it.
        try {
            response = su.checkIn(request);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().info( TAG ,"checkIn failed" + e.getMessage());
            return false;
        }

        // True only when a response arrives and reports success; a null response or success=false
        // both yield false, with the status code logged when available.
        if (response != null && response.success) {
            LoggerFactory.getTraceLogger().info( TAG ,"doUpload checkIn,success,statusCode=" + response.statusCode);
            return true;
        }else{
            if(response != null){
                LoggerFactory.getTraceLogger().info( TAG ,"doUpload checkIn,false,statusCode=" + response.statusCode );
            }else{
                LoggerFactory.getTraceLogger().info( TAG ,"doUpload checkIn,false" );
            }
            return false;
        }
    }

    private static String ip() {
        return null;
    }

    private static String appId() {
        return MpaasPropertiesUtil.getAppID(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    /**
     * 补充其他信息
     */
    private static MapStringString extraInfos(LBSLocation latLon,List<WifiInfoPB> wifiInfoPBS) {
        // Values that come back null, such as a missing IMEI or IMSI, are dropped later by
        // stringMapToMapStringString, so those keys are simply absent from the request.
        Map<String, String> map = new HashMap<>();
        map.put("utdid", LoggerFactory.getLogContext().getDeviceId());
        map.put("productVersion", LoggerFactory.getLogContext().getProductVersion());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("os", "android");
        map.put("queryLbs", latLon.isWifiCompensation() ? "true" : "false");
        String wifiConn = "true";
        // The first entry is the connected network or the sentinel. For example, with no
        // connection the list [sentinel, scanA, scanB] becomes [scanA, scanB] and wifiConn is
        // "false". An empty list, which happens when an exception occurred before anything was
        // added, also gives "false".
        if (!wifiInfoPBS.isEmpty()) {
            WifiInfoPB first = wifiInfoPBS.get(0);
            if (NO_CONNECTED_WIFI.equals(first.mac)) {
                wifiConn = "false";
                wifiInfoPBS.remove(first);
            }
        } else {
            wifiConn = "false";
        }
        map.put("wifiConn" ,wifiConn);
        map.put("imei" , DeviceInfo.getInstance().getImei());
        map.put("imsi" , DeviceInfo.getInstance().getImsi());
        return stringMapToMapStringString(map);
    }

    private static MapStringString stringMapToMapStringString(Map<String, String> extraMap) {
        // Returns null for null or empty input; extraInfos always adds several keys, so it never
        // hits that case.
        if (extraMap == null || extraMap.isEmpty()) return null;
        MapStringString mapStringString = new MapStringString();
        mapStringString.entries = new ArrayList<EntryStringString>();
        for (String key : extraMap.keySet()) {
            // Entries with null values are skipped rather than sent as null strings.
            if(extraMap.get(key) == null) continue;
            EntryStringString entryStringString = new EntryStringString();
            entryStringString.key = key;
            entryStringString.value = extraMap.get(key);
            mapStringString.entries.add(entryStringString);
        }
        return mapStringString;
    }

    /**
     * Epoch milliseconds, taken when the request is built rather than when the location was fixed.
     */
    private static Long checkInTime() {
        return System.currentTimeMillis();
    }


    /**
     * Returns the connected network (or the sentinel) at index 0, followed by one entry per scan
     * result. Any Throwable, including a null WifiManager or a missing permission, stops the build
     * and returns what was collected so far, possibly an empty list.
     */
    private static List<WifiInfoPB> buildWifiInfo(){
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        LoggerFactory.getTraceLogger().info( TAG ,"buildWifiInfo start");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiInfoPB> ret = new ArrayList<WifiInfoPB>();
        try {
            WifiInfoPB wifiInfo = new WifiInfoPB();
            WifiInfo wifiInfoSys = wifi.getConnectionInfo();
            if (wifiInfoSys != null) {
                wifiInfo.mac = wifiInfoSys.getBSSID();
                wifiInfo.ssid = wifiInfoSys.getSSID();
                wifiInfo.rssi = wifiInfoSys.getRssi();
                LoggerFactory.getTraceLogger().info(TAG , "buildWifiInfo getConnectionInfo");
            }else{
                wifiInfo.ssid = NO_CONNECTED_WIFI;
                wifiInfo.mac = NO_CONNECTED_WIFI;
            }
            ret.add(wifiInfo);
            List<ScanResult> scanResults = wifi.getScanResults();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    WifiInfoPB w = new WifiInfoPB();
                    w.mac = result.BSSID;
                    w.ssid = result.SSID;
                    w.rssi = result.level;
                    ret.add(w);
                    LoggerFactory.getTraceLogger().info(TAG , "buildWifiInfo getScanResults wifiInfo.ssid = " + w.ssid);
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info(TAG , "buildWifiInfo error = " + e);
        }
        LoggerFactory.getTraceLogger().info(TAG , "buildWifiInfo end ret.size = " + ret.size());
        return ret;
    }

    private static String userId(){
        return LoggerFactory.getLogContext().getUserId();
    }

    /**
     * The one configured value serves as both the accepted cache age and the request timeout. On
     * success the callback reports with ignoreSwitch true, so the manifest flag is still enforced.
     * On failure only the error code is logged and nothing is sent.
     */
    public static void wait4Location(final String userId,final String appkey){
        LBSLocationManagerService service = (LBSLocationManagerService) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext().findServiceByInterface(LBSLocationManagerService.class.getName());
        LBSLocationRequest request = new LBSLocationRequest();
        long timeout = timeOut();
        request.setCacheTimeInterval(timeout);
        request.setTimeOut(timeout);
        request.setBizType("reportDeviceLocation");
        request.setNeedAddress(false);
        service.locationWithRequest(request,new OnLBSLocationListener() {
            @Override
            public void onLocationUpdate(LBSLocation value) {
                LoggerFactory.getTraceLogger().info( TAG ,"location success");
                report(value,userId,appkey,true);
            }

            @Override
            public void onLocationFailed(int arg0) {
                LoggerFactory.getTraceLogger().info( TAG ,String.format("location fail:%s, will not reportDeviceLocation",arg0));
            }
        });
    }

    private static long timeOut(){
        return LBSSwitchConfig.getConfigUploadLocationTimeOut();
    }

    /**
     * Throwables from obtaining the service or issuing the request are swallowed, so callers get
     * no signal of failure.
     */
    public static void reportLocation(final String userId,final String appkey){
        try{
            wait4Location(userId,appkey);
        }catch (Throwable e){
        }
    }

    /**
     * Same as the two-argument form, but takes the user id from the current log context.
     */
    public static void reportLocation(final String appkey){
        try{
            wait4Location(userId(),appkey);
        }catch (Throwable e){
        }
    }

    /**
     * Reads the application's manifest meta-data. If the bundle is missing, the resulting
     * exception is caught and logged, and the method returns false, as it does for any other
     * error.
     */
    public static boolean needAutoUploadLocation(){
        final Context context = MLBSApi.API.api().getEnvApi().context();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            return bundle.getBoolean(MANIFEST_META_KEY_AUTO_UPLOAD,false);
        }catch (Throwable e){
            MLBSApi.API.api().getLogApi().e(TAG , e);
            return false;
        }
    }
}
