/*
 * Reports when the same set of runtime permissions is requested more than mCount times from one
 * Activity, whether the request comes from the Activity or from one of its Fragments. Request
 * timestamps are kept per Activity in a weak-keyed map and grouped by the sorted, pipe-joined
 * permission names. onActivityStopped discards an Activity's history. Each request past the
 * threshold is logged and makes the check return true.
 */
package com.ant.mobile.aspect.runtime.imps.checker;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.manager.privacy.PermissionManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;
import com.ant.mobile.aspect.runtime.model.log.LogInvokeData;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FrequentRequestAbnormalChecker extends AbnormalChecker {

    /**
     * Weak keys let an Activity be garbage-collected even if onActivityStopped is never called for
     * it; the wrapper is needed because WeakHashMap is not thread-safe.
     */
    private final Map<Activity, ConcurrentMap<String, List<Long>>> mRequestedPermissions =
            Collections.synchronizedMap(new WeakHashMap<Activity, ConcurrentMap<String, List<Long>>>());
    
    /**
     * With the default of 1, the second identical request is already reported.
     */
    private int mCount = 1;

    public FrequentRequestAbnormalChecker(AbnormalConfig.StubConfig stubConfig) {
        super(stubConfig);
        if (config != null) {
            if (config.count > 0) {
                mCount = config.count;
            }
        }
    }

    /** 同一Activity内重复申请同一组权限的次数超过阈值时上报 */
    @Override
    public boolean checkInternal(AspectInvokeContext context) {
        // Runtime permission requests exist only from API 23 (M), so earlier devices are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null) {
            return false;
        }

        String proxyName = context.proxyName;
        boolean matched =
                "android_app_Activity_requestPermissions_proxy".equals(proxyName)
                        || "android_app_Fragment_requestPermissions_proxy".equals(proxyName);
        if (!matched) {
            return false;
        }

        // requestPermissions takes a permission array and an int request code; calls with any
        // other argument shape are ignored.
        if (context.args == null
                || context.args.length != 2
                || !(context.args[0] instanceof String[])
                || !(context.args[1] instanceof Integer)) {
            return false;
        }

        Activity activity = null;
        Object obj = context.instance;
        if (obj instanceof Activity) {
            activity = (Activity) obj;
        } else if (obj instanceof Fragment) {
            // A Fragment's request is counted against its host Activity; a detached Fragment
            // returns null and is skipped below.
            activity = ((Fragment) obj).getActivity();
        }

        if (activity == null) {
            return false;
        }

        String[] permissions = (String[]) context.args[0];
        if (permissions.length == 0) {
            return false;
        }

        ConcurrentMap<String, List<Long>> permissionsMap = mRequestedPermissions.get(activity);
        if (permissionsMap == null) {
            // Double-checked creation under the class lock, so two threads never install separate
            // maps for the same Activity.
            synchronized (FrequentRequestAbnormalChecker.class) {
                permissionsMap = mRequestedPermissions.get(activity);
                if (permissionsMap == null) {
                    permissionsMap = new ConcurrentHashMap<>();
                    mRequestedPermissions.put(activity, permissionsMap);
                }
            }
        }

        // Sorting a copy makes order irrelevant, so {B, A} and {A, B} both map to the key "A|B",
        // and the caller's array is left as it was.
        String[] permissionsSorted = Arrays.copyOf(permissions, permissions.length);
        Arrays.sort(permissionsSorted);
        String keys = TextUtils.join("|", permissionsSorted);
        List<Long> requests = permissionsMap.get(keys);
        if (requests == null) {
            requests = new LinkedList<>();
            permissionsMap.put(keys, requests);
        }

        long current = context.currentTimeMillis;
        // Timestamps are never trimmed. With mCount 1, the first request gives size 1 and no
        // report, the second reports count "2", the third reports "3", and so on until the
        // Activity stops.
        requests.add(current);
        int size = requests.size();
        if (size > mCount) {
            LogInvokeData apd = new LogInvokeData();
            apd.configVersion = LoggerManager.getInstance().configVersion;
            apd.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
            apd.logType = "privacyInvoke";
            apd.proxyName = proxyName;
            apd.check = "done";
            apd.abnormal = getType();
            // firstTimestamp is the first request recorded for this permission set in this
            // Activity.
            apd.firstTimestamp = requests.get(0);
            apd.timestamp = current;
            apd.count = String.valueOf(size);
            apd.authStatus = PermissionManager.getInstance().getPermissionsMap(permissionsSorted);
            if (context.status != null) {
                apd.status = Status.createExtraInfo(context.status);
            }
            apd.permisson = context.permission;
            uploadLog(apd);
            return true;
        }

        return false;
    }

    @Override
    public String getType() {
        return "FrequencyRequest";
    }

    /**
     * Clears this Activity's history, so requests made after this point are counted from zero.
     */
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }

        mRequestedPermissions.remove(activity);
    }
}
