/*
 * Holds the fixed values the aspect runtime shares. These are error-event codes, log-type names,
 * proxy identifiers, permission status codes, record keys and two leak-check flags. Nothing here
 * is computed. Other code matches against or writes these exact strings, so changing a value
 * changes what that code matches or records.
 */
package com.ant.mobile.aspect.runtime;

public class Constants {
    public static final String GLOBAL_KEY = "GLOBAL";
    public static final String PRIVACY_KEY = "PRIVACY";
    /**
     * The ERROR_ codes are short lower-case tags. Several share a value with other constants, so a
     * tag alone cannot tell those constants apart.
     */
    public static final String ERROR_LOG_TASK = "log_task";
    public static final String ERROR_LOG_IMMEDIATE = "log_immediate";
    public static final String ERROR_LOG_ACTION = "log_action";
    public static final String ERROR_LOG_PREF = "log_pref";
    public static final String ERROR_LOG_UPLOAD = "log_upload";
    public static final String ERROR_LOG_DATA = "log_data";
    public static final String ERROR_LOG_MONITOR = "log_monitor";
    public static final String ERROR_STATE_CHANGE = "on_state_change";
    /**
     * This has the same value as AOP_TYPE_NEW_INSTANCE, so a string comparison treats the two as
     * equal.
     */
    public static final String ERROR_NEW_INSTANCE = "new_instance";
    public static final String ERROR_SETCONFIG = "set_config";
    public static final String ERROR_INIT_PRIVACY_MAP = "init_privacy_map";
    public static final String ERROR_INIT_FLAG = "init_flag_map";
    public static final String ERROR_BEFORE = "before";
    public static final String ERROR_BEFORE_LOOP_CHECK = "before_loop_check";
    public static final String ERROR_INVOKE_ACTION_BEFORE = "invoke_action_before";
    public static final String ERROR_INVOKE_ACTION_AFTER = "invoke_action_after";
    public static final String ERROR_AFTER = "after";
    /**
     * This has the same value as INIT at the end of this class.
     */
    public static final String ERROR_INIT = "init";
    public static final String ERROR_PERMISSION_STATUS = "permission_status";
    public static final String ERROR_RECORD_PERMISSION = "record_permission";
    public static final String ERROR_ACTION_CTL = "actoin_ctl";
    public static final String ERROR_EVENT_SEND_SYNC = "event_send_sync";
    /**
     * Unlike the other error codes, this value is upper-case, in the style of GLOBAL_KEY and
     * PRIVACY_KEY.
     */
    public static final String ERROR_COMMON_PROXY = "BASE";
    public static final String ERROR_CUSTOM = "custom";
    public static final String ERROR_ = "";
    public static final String TAG = "AntMobileAspectRuntime";
    public static final String FREQUENCY_ACCESS_FLAG = "frequency_access";
    public static final String CHANGE_MODE_APP_REQUEST = "AppRequest";
    public static final String CHANGE_MODE_USER_SETTING = "UserSetting";
    /**
     * Each proxy identifier is a package, class and method joined by underscores and ending in
     * _proxy. For example, android.app.Activity.requestPermissions becomes
     * android_app_Activity_requestPermissions_proxy.
     */
    public static final String FREQUENT_REQUEST_PERMISSIONS_PROXY = "android_app_Activity_requestPermissions_proxy";
    public static final String FREQUENT_REQUEST_PERMISSIONS_PROXY2 = "android_app_Fragment_requestPermissions_proxy";
    public static final String PRIVACY_AUTHORIZATION_PROXY = "android_app_Activity_onRequestPermissionsResult_proxy";
    public static final String PRIVACY_AUTHORIZATION_PROXY2 = "android_app_Fragment_onRequestPermissionsResult_proxy";
    public static final String PRIVACY_AUTHORIZATION_PROXY3 = "android_support_v4_app_Fragment_onRequestPermissionsResult_proxy";
    public static final String FUSED = "fused";
    /**
     * The status codes are decimal strings, not ints, so they must be compared with equals. The
     * three values 0, 1 and 2 are distinct.
     */
    public static final String PERMISSION_STATUS_NONE = "0";
    public static final String PERMISSION_STATUS_ALLOW = "1";
    public static final String PERMISSION_STATUS_NOT_ALLOW = "2";
    public static final String PERMISSION_CACHE = "permission_cache";
    public static final String PREV_STATUS = "prevStatus";
    public static final String CHANG_MODE = "changeMode";
    public static final String PERMISSION_ID = "permissionId";
    public static final String AUTHORIZATION_STATUS = "authorizationStatus";
    /**
     * This constant holds "done" and CHECK_RESULT_MISS holds "miss". Compare against the constants
     * themselves rather than the spelling of their names.
     */
    public static final String CHECK_RESULT_DOWN = "done";
    public static final String CHECK_RESULT_MISS = "miss";
    public static final String PRIVACY_PERMISSION_RECORD_LOG = "privacyPermissionRecord";
    public static final String PRIVACY_PERMISSION_RECORD_PERTIMESTAMP =
            "privacyPermissionRecordPreTimestamp";
    public static final String PRIVACY_REQUEST_LOG = "privacyAuthorization";
    public static final String PRIVACY_INVOKE_LOG = "privacyInvoke";

    public static final String INVOKE_LOG = "invoke";
    public static final String MONITOR_LOG = "monitor";
    public static final String FUSED_LOG = "aspectLogFusedLog";
    public static final String ASPECT_CATCH_LOG = "aspectCatchLog";
    public static final String PREF_LOG = "pref";

    public static final String AOP_TYPE_PROXY = "proxy";
    public static final String AOP_TYPE_NEW_INSTANCE = "new_instance";

    public static final int MAX_SAMPLE = 1000;

    /**
     * Both flags end with an opening parenthesis, so a prefix match against them includes that
     * character.
     */
    public static final String LEAK_CHECK_START_FLAG = "leak_check_start(";
    public static final String LEAK_CHECK_STOP_FLAG = "leak_check_stop(";

    public static final String FAILED_PARSE_OBJECT = "failed parse Object";

    public static final String INIT = "init";
}
