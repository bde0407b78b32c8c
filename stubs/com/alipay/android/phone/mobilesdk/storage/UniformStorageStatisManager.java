// Stand-in for the mPaaS uniform storage's statistics: counts storage calls and failures per
// business and kind, and notes calls slower than a limit in the trace log (no upload here).
package com.alipay.android.phone.mobilesdk.storage;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UniformStorageStatisManager {
    private static final String TAG = "UniformStorageStatis";
    private static final long SLOW_MILLIS = 100;
    private static final UniformStorageStatisManager INSTANCE = new UniformStorageStatisManager();

    private final Map<String, AtomicLong> counts = new ConcurrentHashMap<>();

    public static UniformStorageStatisManager getInstance() {
        return INSTANCE;
    }

    /** Counts one call of the kind (1 = file read) for the business; failed 1 counts a failure. */
    public long incrementAndGet(String bizType, int kind, int failed) {
        String key = bizType + "#" + kind + "#" + failed;
        AtomicLong count = counts.get(key);
        if (count == null) {
            counts.putIfAbsent(key, new AtomicLong());
            count = counts.get(key);
        }
        return count.incrementAndGet();
    }

    public long getCount(String bizType, int kind, int failed) {
        AtomicLong count = counts.get(bizType + "#" + kind + "#" + failed);
        return count == null ? 0 : count.get();
    }

    public void methodInvokeTimeEvent(UniformStorageMethodTimeoutParam param) {
        if (param != null && param.spendTime >= SLOW_MILLIS) {
            LoggerFactory.getTraceLogger().warn(TAG, param.bizType + " " + param.className + "."
                    + param.methodName + "(" + param.methodParamType + ") took " + param.spendTime + " ms");
        }
    }
}
