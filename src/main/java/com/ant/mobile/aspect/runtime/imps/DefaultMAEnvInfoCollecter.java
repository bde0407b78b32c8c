/*
 * Reports the environment as a Status: whether the app is in the background and which kind of
 * network is active, with extra info left null. getStatus reads a flag mask and calls
 * isBackground, getNetStatus and getExtraInfo only for the parts asked for. checkStatus then
 * compares a wanted Status against a current one. The network-state permission is checked once, at
 * construction.
 */
package com.ant.mobile.aspect.runtime.imps;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ant.mobile.aspect.runtime.interfaces.MAEnvInfoCollecter;
import com.ant.mobile.aspect.runtime.manager.EnvInfoManager;
import com.ant.mobile.aspect.runtime.model.Status;

import java.util.List;
import java.util.Map;

public class DefaultMAEnvInfoCollecter extends MAEnvInfoCollecter {
    private final Context mContext;

    public DefaultMAEnvInfoCollecter(Context context) {
        this.mContext = context;
        // Below API 23 no runtime check is made, so the field keeps its initializer value true.
        // Field initializers run before this constructor body, so the assignment made here is the
        // one that stays.
        if (Build.VERSION.SDK_INT >= 23) {
            if(context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
                 hasAccessNetworkStatePremission = false;
            } else {
                 hasAccessNetworkStatePremission = true;
            }
        }
    }
    private boolean hasAccessNetworkStatePremission = true;

    @Override
    public boolean checkStatus(Status status0, Status status1) {
        if (status0 != null && status1 != null) {
            boolean eqBg = status0.bg == -1 || status0.bg == status1.bg;
            boolean eqNet = status0.netType == -1 || status0.netType == status1.netType;
            return eqBg && eqNet;
        }
        return false;
    }

    @Override
    public int getNetStatus() {
        if(!hasAccessNetworkStatePremission){
             return -1;
        }
        if (this.mContext == null) {
            return -1;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 0;
        }
        int netType = networkInfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public Status getStatus(int flags) {
        Status status = new Status();
        boolean doBg = false;
        boolean doNet = false;
        boolean doExtraInfo = false;
        // ALL is tested by equality first. Any other mask is read bit by bit; for example, BG|NET
        // fills bg and netType and leaves extraInfo as Status sets it.
        if (flags == MAEnvInfoCollecter.STATUS_FLAG.ALL.value) {
            doBg = true;
            doNet = true;
            doExtraInfo = true;
        } else {
            if (((flags & MAEnvInfoCollecter.STATUS_FLAG.BG.value) != 0)) {
                doBg = true;
            }
            if (((flags & MAEnvInfoCollecter.STATUS_FLAG.NET.value) != 0)) {
                doNet = true;
            }
            if (((flags & MAEnvInfoCollecter.STATUS_FLAG.EXTRA_INFO.value) != 0)) {
                doExtraInfo = true;
            }
        }
        if (doBg) {
            status.bg = isBackground();
        }
        if (doNet) {
            status.netType = getNetStatus();
        }
        if (doExtraInfo) {
            status.extraInfo = getExtraInfo();
        }
        return status;
    }

    @Override
    public int isBackground() {

        if(EnvInfoManager.getInstance().state != -1) {
            return EnvInfoManager.getInstance().state;
        }

        String topPkg;
        String basePkg;
        int bg = -1;
        if (mContext == null) {
            return bg;
        }
        String pkg = mContext.getPackageName();
        // Treated as background unless both top and base activity of the top task belong to this app
        bg = 1;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if ((runningTaskInfo != null && runningTaskInfo.size() > 0)) {
            ActivityManager.RunningTaskInfo topTask = runningTaskInfo.get(0);
            if (topTask.topActivity != null && topTask.baseActivity != null) {
                topPkg = topTask.topActivity.getPackageName();
                basePkg = topTask.baseActivity.getPackageName();
                if (topPkg.equals(pkg) && basePkg.equals(pkg)) {
                    bg = 0;
                }
            }
        }
        return bg;
    }

    @Override
    public Map<String, String> getExtraInfo() {
        return null;
    }
}
