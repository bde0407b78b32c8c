// Stand-in for the mPaaS log context: the ids that go with every log line (user, device, session,
// client, channel, product version), the log host, extra business params, the SPM monitor and the
// daily-active tracker.
package com.alipay.mobile.common.logging.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.alipay.mobile.common.logging.api.spm.SpmMonitor;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LogContext {
    private final SpmMonitor spmMonitor = new SpmMonitor();
    private final LogDAUTracker logDAUTracker = new LogDAUTracker();
    private final String sessionId = UUID.randomUUID().toString();
    private final Map<String, String> bizExternParams = new ConcurrentHashMap<>();
    private volatile String userId;
    private volatile String clientId;
    private volatile String logHost;
    private volatile String deviceId;

    public SpmMonitor getSpmMonitor() { return spmMonitor; }

    public LogDAUTracker getLogDAUTracker() { return logDAUTracker; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getSessionId() { return sessionId; }

    public void setClientId(String clientId) { this.clientId = clientId; }

    public String getClientId() { return clientId; }

    public void setLogHost(String logHost) { this.logHost = logHost; }

    public String getLogHost() { return logHost; }

    public void putBizExternParams(String key, String value) {
        if (key != null && value != null) {
            bizExternParams.put(key, value);
        }
    }

    public String getBizExternParams(String key) { return bizExternParams.get(key); }

    /** The channel the app was published on; none is set in this build. */
    public String getChannelId() { return null; }

    /** A random id made on first use and kept in the app's preferences. */
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            if (context == null) {
                return null;
            }
            SharedPreferences sp = context.getSharedPreferences("mpaas_log_context", Context.MODE_PRIVATE);
            deviceId = sp.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    public String getProductVersion() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
