/*
 * Snapshots the app's runtime permission states and reports them through the aspect runtime's log.
 * init stores two sample configs in static fields, loads the privacy key map through reflection,
 * then runs checkAndRecordPermissionStatus and recordPermission in that order. Both paths read the
 * device state with getGrantedPermissions and write a JSON snapshot under "permission_cache" in
 * the local cache. The status check compares against that snapshot on its next run and emits one
 * log per permission whose state changed. Until init has run with a privacy config, both reporting
 * paths return without doing anything.
 */
package com.ant.mobile.aspect.runtime.manager.privacy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ant.mobile.aspect.PrivacyMap;
import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.MALocalCache;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.model.config.AntMobileAspectConfig;
import com.ant.mobile.aspect.runtime.model.config.PrivacySampleConfig;
import com.ant.mobile.aspect.runtime.model.log.LogInvokeData;
import com.ant.mobile.aspect.runtime.util.ContextHelper;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;
import com.ant.mobile.aspect.runtime.util.ReflectUtil;
import com.ant.mobile.aspect.runtime.util.SampleUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
    /**
     * Fixed list of permission names checked on every snapshot; each entry becomes one key in the
     * maps that get logged and cached.
     */
    private static final String[] PERMISSION_ARRAY = {"android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR", "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG", "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.CAMERA", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE",
            "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE",
            "android.permission.ANSWER_PHONE_CALLS", "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.ACCEPT_HANDOVER", "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_MEDIA_LOCATION", "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN", "android.permission.NFC", "android.permission.NFC_PREFERRED_PAYMENT_INFO",
            "android.permission.NFC_TRANSACTION_EVENT",
            "android.permission.QUERY_ALL_PACKAGES", "android.sensitive.action.readapplist",
            "android.sensitive.action.clipboard"};
    private static final String PRIVACY_KV_MAP = "com.ant.mobile.aspect.PrivacyMap";
    private static final String PRIVACY_KV_MAP_INIT = "init";


    /**
     * Config for the periodic full snapshot in recordPermission; set by init and null until then.
     */
    private static PrivacySampleConfig mSampleConfig = null;
    /**
     * Config gating checkAndRecordPermissionStatus; while it is null, no change reports are made.
     */
    private static PrivacySampleConfig requestSampleConfig = null; // Authorized
    private static PermissionManager instance;
    /**
     * Permission name to key map filled by initPrivacyMap; it stays null if the reflective call
     * fails.
     */
    private static HashMap<String, String> privacyKeyMap = null;

    /**
     * Builds a fresh state map with one entry for every name in PERMISSION_ARRAY. It returns an
     * empty map when no Context is available or the device runs below API 23 (M), since
     * checkSelfPermission is only called on M and above. Callers treat an empty map as nothing to
     * report.
     */
    private HashMap<String, String> getGrantedPermissions() {
        HashMap<String, String> permissions = new HashMap<String, String>();
        Context context = ContextHelper.getContext();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSION_ARRAY) {
                permissions.put(permission, context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED ? "1" : "2"); // 1 granted, 2 not granted
            }
        }
        return permissions;
    }

    /**
     * Lazily creates one instance; all state lives in static fields, so every instance shares it.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Reads the last saved snapshot. It returns null when there is no local cache or nothing has
     * been stored yet, which the status check treats as the first run.
     */
    private HashMap<String, String> getPermissionsFromLocalCache() {
        MALocalCache maLocalCache = AntMobileAspectRuntime.getMAlocalCache();
        if (maLocalCache == null) {
            return null;
        }
        String json = maLocalCache.get("permission_cache", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return AntMobileAspectRuntime.getMAJsonUtil().jsonToHashMap(json);

    }

    private void initPrivacyMap() {
        try {
            // Calls the static init method on PrivacyMap and casts its return to the key map; any
            // failure is logged rather than thrown, so init carries on.
            privacyKeyMap = (HashMap<String, String>) ReflectUtil.invokeMethod(PrivacyMap.class, "init");
        } catch (Throwable throwable) {
            AntMobileAspectRuntime.errorLog("init_privacy_map", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }
    }

    /**
     * Logs a full snapshot at most once per permissionTimeReport hours, tracked by the timestamp
     * stored under "privacyPermissionRecordPreTimestamp".
     */
    private void recordPermission() {
        if (mSampleConfig == null || mSampleConfig.permissionTimeReport == 0) {
            return;
        }
        try {
            if (!SampleUtil.check(mSampleConfig.enableSample)) {
                return;
            }
            // A missing timestamp defaults to "0", so the first call sees a huge gap and reports.
            long preTimestamp = Long.parseLong(AntMobileAspectRuntime.getMAlocalCache().get("privacyPermissionRecordPreTimestamp", "0"));
            long timestamp = System.currentTimeMillis();
            // Integer division to whole hours. With permissionTimeReport 24, a gap of 23.9 hours
            // gives delta 23 and skips the report, while a gap of 24 hours gives 24 and reports.
            long delta = (timestamp - preTimestamp) / (1000 * 60 * 60);
            if (delta < mSampleConfig.permissionTimeReport) {
                return;
            }
            LogInvokeData logInvokeData = new LogInvokeData();
            logInvokeData.permissons = this.getGrantedPermissions();
            // Empty means there was no Context or the API level is below 23; the timestamp is left
            // untouched, so the next call tries again.
            if (logInvokeData.permissons.size() == 0) {
                return;
            }
            logInvokeData.timestamp = System.currentTimeMillis();
            logInvokeData.configVersion = LoggerManager.getInstance().configVersion;
            logInvokeData.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
            logInvokeData.logType = "privacyPermissionRecord";
            AntMobileAspectRuntime.log(logInvokeData);
            // The timestamp is only saved after the log call, so a throw before this point keeps
            // the previous time and the report is retried on the next init.
            AntMobileAspectRuntime.getMAlocalCache().set("privacyPermissionRecordPreTimestamp", String.valueOf(timestamp));
            // After the record is logged, update the local cache
            updatePermissionsFromLocalCache(logInvokeData.permissons);
        } catch (Throwable throwable) {
            AntMobileAspectRuntime.errorLog("record_permission", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }
    }

    /**
     * Writes the snapshot as JSON under "permission_cache"; null or empty maps are ignored, so an
     * unavailable device read never wipes the previous snapshot.
     */
    private void updatePermissionsFromLocalCache(Map<String, String> permissionsHashMap) {
        if (permissionsHashMap == null || permissionsHashMap.size() == 0) {
            return;
        }
        MALocalCache maLocalCache = AntMobileAspectRuntime.getMAlocalCache();
        if (maLocalCache == null) {
            return;
        }
        String json = InvokeDatatransformer.getInstance().getObjectJson(permissionsHashMap);
        maLocalCache.set("permission_cache", json);
    }

    /**
     * Check permission information
     */
    public void checkAndRecordPermissionStatus(boolean isUserSetting) {
        // Compares the current states to the cached snapshot and logs a "privacyAuthorization"
        // entry for each permission whose state differs; isUserSetting only selects the changeMode
        // label.
        try {
            if (requestSampleConfig == null) {
                return;
            }
            if (!SampleUtil.check(requestSampleConfig.enableSample)) {
                return;
            }
            Map<String, String> map = this.getGrantedPermissions();
            // The cache must be read before the update on the next line overwrites it with the new
            // states; swapping these two lines would make every comparison match, and nothing
            // would be reported.
            Map<String, String> permissionsHashMap = getPermissionsFromLocalCache();
            updatePermissionsFromLocalCache(map);
            // Reconcile permission status records to facilitate subsequent reporting of permission status changes
            if (map.size() == 0 || permissionsHashMap == null) {
                // Reached on the first run, when no snapshot existed yet: the current states were
                // saved above, but there is nothing to compare them with.
                return;
            }
            Set<Map.Entry<String, String>> entrys = map.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Reported when the permission status of the same permission changes
                String cacheValue = permissionsHashMap.get(key);
                // Example: cached "2" and now "1" logs prevStatus "2" and authorizationStatus "1".
                // A permission absent from the cache has cacheValue null, which never equals, so
                // it is logged with a null prevStatus.
                if (value.equals(cacheValue)) {
                    continue;
                }
                LogInvokeData logInvokeData = new LogInvokeData();
                logInvokeData.authStatus = new HashMap<>();
                logInvokeData.authStatus.put("permissionId", key);
                logInvokeData.authStatus.put("prevStatus", cacheValue);
                logInvokeData.authStatus.put("authorizationStatus", value);
                // init passes true, so differences found at startup are labeled UserSetting.
                if (isUserSetting) {
                    logInvokeData.authStatus.put("changeMode", "UserSetting");
                } else {
                    logInvokeData.authStatus.put("changeMode", "AppRequest");
                }
                logInvokeData.timestamp = System.currentTimeMillis();
                logInvokeData.configVersion = LoggerManager.getInstance().configVersion;
                logInvokeData.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
                logInvokeData.logType = "privacyAuthorization";
                AntMobileAspectRuntime.log(logInvokeData);
            }
        } catch (Throwable throwable) {
            AntMobileAspectRuntime.errorLog("permission_status", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }
    }

    /**
     * Get key
     */
    public String getPermissionKey(String permission) {
        // Returns "" before the key map is loaded, but a permission missing from a loaded map
        // gives null; isPrivacyProxy treats both as not managed.
        if (privacyKeyMap == null) {
            return "";
        }
        return privacyKeyMap.get(permission);
    }

    /**
     * Construct when requesting permission
     */
    public HashMap<String, String> getPermissionsMap(@NonNull String[] permissions) {
        // Marks each requested permission with "-1", distinct from the "1" and "2" states used in
        // snapshots.
        HashMap<String, String> permissionItem = new HashMap<>();
        for (String permission : permissions) {
            permissionItem.put(permission, "-1");
        }
        return permissionItem;
    }

    public void init(AntMobileAspectConfig config) {

        // A null config or null privacyConfig leaves every static field as it was and runs no
        // checks.
        if (config == null || config.privacyConfig == null) {
            return;
        }
        mSampleConfig = config.privacyConfig.privacyPermissionRecord;
        requestSampleConfig = config.privacyConfig.privacyAuthorization;
        initPrivacyMap();

        // The change check must run before recordPermission, because recordPermission also
        // overwrites "permission_cache" with the current states and would hide the changes since
        // the last run.
        checkAndRecordPermissionStatus(true);
        recordPermission();

    }

    public HashMap<String, String> getPermissionMap() {
        // Returns the shared static map itself; it is null until initPrivacyMap succeeds.
        return privacyKeyMap;
    }

    /**
     * Determine if this permission is added to the permission management
     */
    public boolean isPrivacyProxy(String permission) {
        // A permission mapped to a non-empty key gives true; before init, or for an unmapped name,
        // it gives false.
        return !TextUtils.isEmpty(getPermissionKey(permission));
    }
}
