/*
 * Tracks paired start and stop calls, which FlagManager identifies per proxy, and reports any
 * start still open some time after its Activity stops. checkInternal records a StartRecord per
 * activity name and check key when a start call arrives and removes it when a stop call arrives.
 * If the stop happens in another Activity, it falls back to the previous one. onActivityStopped
 * schedules checkForLeak on the runtime thread pool after mCheckDelayMillis; checkForLeak logs and
 * clears every record still left for that activity name. Without a config the checker does
 * nothing.
 */
package com.ant.mobile.aspect.runtime.imps.checker;

import android.app.Activity;
import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.manager.privacy.FlagManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;
import com.ant.mobile.aspect.runtime.model.log.LogInvokeData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LeakChecker extends AbnormalChecker {
    /**
     * Keeps the starting context so the leak report can include its status and permission.
     */
    public static class StartRecord {
        private AspectInvokeContext invokeContext;
        private String proxyName;
        public long startTime;

        public StartRecord(AspectInvokeContext invokeContext, String proxyName, long startTime) {
            this.invokeContext = invokeContext;
            this.proxyName = proxyName;
            this.startTime = startTime;
        }
    }

    private long mCheckDelayMillis = 1000;

    /**
     * Maps activity name to check key to the latest start; a second start with the same key
     * replaces the earlier record.
     */
    private final Map<String, Map<String, StartRecord>> mRecords =
            Collections.synchronizedMap(new HashMap<String, Map<String, StartRecord>>());

    private void checkForLeak(String activityName) {
        // Iterates while holding the outer map's monitor, which is the same lock the
        // synchronizedMap wrapper uses for its own calls.
        synchronized (mRecords) {
            Map<String, StartRecord> records = mRecords.get(activityName);
            if (records == null) {
                return;
            }

            Iterator<Map.Entry<String, StartRecord>> ir = records.entrySet().iterator();
            while (ir.hasNext()) {
                Map.Entry<String, StartRecord> pair = ir.next();
                StartRecord record = pair.getValue();
                String proxyName = record.proxyName;
                // Activity停止后仍未stop的记录视为泄漏
                LogInvokeData apd = new LogInvokeData();
                apd.configVersion = LoggerManager.getInstance().configVersion;
                apd.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
                apd.logType = "privacyInvoke";
                apd.proxyName = proxyName;
                apd.check = "done";
                apd.abnormal = getType();
                apd.firstTimestamp = record.startTime;
                // timestamp is when the check runs, roughly mCheckDelayMillis after the Activity
                // stopped, not the moment it stopped.
                apd.timestamp = System.currentTimeMillis();
                if (record.invokeContext != null) {
                    if (record.invokeContext.status != null) {
                        apd.status = Status.createExtraInfo(record.invokeContext.status);
                    }
                    apd.permisson = record.invokeContext.permission;
                }
                uploadLog(apd);

                // Each reported record is removed, so a leak is logged only once; the emptied
                // inner map stays under the activity name.
                ir.remove();
            }
        }
    }

    /**
     * Returns whether a record was actually removed, so the caller can try another activity; an
     * inner map left empty is removed from mRecords.
     */
    private boolean removeRecord(String activityName, String key) {
        boolean result = false;
        synchronized (mRecords) {
            Map<String, StartRecord> records = mRecords.get(activityName);
            if (records != null) {
                if (records.remove(key) != null) {
                    result = true;
                }

                if (records.isEmpty()) {
                    mRecords.remove(activityName);
                }
            }
        }
        return result;
    }

    /**
     * Set by whether a config exists; when false, every entry point returns at once and nothing is
     * recorded.
     */
    private final boolean mCheckLeak;

    public LeakChecker(AbnormalConfig.StubConfig stubConfig) {
        super(stubConfig);
        if (config != null) {
            mCheckLeak = true;
            if (config.leakCheckDelayMillis > 0) {
                mCheckDelayMillis = config.leakCheckDelayMillis;
            }
        } else {
            mCheckLeak = false;
        }
    }

    @Override
    public String getType() {
        return "Leak";
    }

    @Override
    public boolean checkInternal(AspectInvokeContext context) {
        if (!mCheckLeak) {
            return false;
        }

        String proxyName = context.proxyName;
        // A proxy may be flagged as start, stop or both; when both are set, the start branch below
        // wins.
        boolean start = FlagManager.getInstance().isLeakCheckStart(proxyName);
        boolean stop = FlagManager.getInstance().isLeakCheckStop(proxyName);

        if (!start && !stop) {
            return false;
        }

        // Records are matched later against activity.getClass().getName() in onActivityStopped, so
        // they are only checked when the two names agree; a null or empty name shares the ""
        // bucket.
        String activityName = context.getCurrentActivityName();
        if (TextUtils.isEmpty(activityName)) {
            activityName = "";
        }

        // The check key, not the proxy name, is what pairs a stop with its matching start in
        // mRecords.
        String checkKey = FlagManager.getInstance().getLeakCheckFlagName(proxyName);

        if (start) {
            StartRecord record = new StartRecord(context, proxyName, System.currentTimeMillis());
            synchronized (mRecords) {
                Map<String, StartRecord> records = mRecords.get(activityName);
                if (records == null) {
                    records = new HashMap<>();
                    mRecords.put(activityName, records);
                }

                records.put(checkKey, record);
            }
        } else if (stop) {
            // Example: a start is recorded under activity A, then the stop is called after
            // switching to B; the lookup under B fails, and the record is removed from A through
            // getLastActivityName.
            if (!removeRecord(activityName, checkKey)) {
                // start和stop可能发生在不同的Activity中，再按上一个Activity查找
                String lastActivity = context.getLastActivityName();
                if (!TextUtils.isEmpty(lastActivity)) {
                    removeRecord(lastActivity, checkKey);
                }
            }
        }

        return false;
    }

    public void onActivityStopped(final Activity activity) {
        if (!mCheckLeak) {
            return;
        }

        if (activity == null) {
            return;
        }

        // The name is captured now, so the delayed task holds no reference to the Activity object.
        final String activityName = activity.getClass().getName();
        // The delay gives a stop call made during teardown time to clear its record before the
        // record is judged a leak.
        AntMobileAspectRuntime.getMAThreadPool().submitDelay(new Runnable() {
            @Override
            public void run() {
                checkForLeak(activityName);
            }
        }, mCheckDelayMillis, TimeUnit.MILLISECONDS);
    }
}
