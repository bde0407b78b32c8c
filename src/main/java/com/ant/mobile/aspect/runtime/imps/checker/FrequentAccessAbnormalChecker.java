/*
 * Detects bursts of calls to a proxied API from one business or activity and reports each burst
 * after it ends. checkInternal keys calls by biz and proxy name and keeps the latest timestamps of
 * each key in an Entry. When mCount calls fall within mDuration, the Entry switches to counting
 * mode. Counting mode adds up further calls until mDuration has passed since the first one; the
 * burst is then reported, either by the next call or by cleanUp, which also drops idle Entries.
 * Entries are shared across threads, so every read or write of one happens under that Entry's
 * monitor. The checker always returns false, because reporting is a side effect.
 */
package com.ant.mobile.aspect.runtime.imps.checker;

import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.manager.log.LoggerManager;
import com.ant.mobile.aspect.runtime.manager.privacy.FlagManager;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.Status;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;
import com.ant.mobile.aspect.runtime.model.log.LogInvokeData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** 检测在一定时间内高频访问某个权限的场景 */
public class FrequentAccessAbnormalChecker extends AbnormalChecker {

    /**
     * Counting-mode state: startTime is the oldest timestamp of the window that crossed the
     * threshold, so the burst window is measured from there and not from the call that crossed it.
     */
    public static class FrequencyCounter {
        final long startTime; // 第一次
        int counter; // 统计区间内的调用次数
        AspectInvokeContext last; // 最后一次

        public FrequencyCounter(long startTime, int counter) {
            this.startTime = startTime;
            this.counter = counter;
        }
    }

    public static class Entry {
        /**
         * Once set, the Entry has already been removed from mMap, so a thread still holding it
         * drops its call; the next lookup then creates a fresh Entry.
         */
        boolean expired = false; // 用于惰性清理
        FrequencyCounter mFrequencyCounter = null;
        List<Long> mRecentCalls; // 新的调用插入到RecentCalls[0]，末尾为最早的一次调用

        public Entry(int count) {
            mRecentCalls = new Vector<>(count);
        }
    }

    // biz_proxy ->
    private final ConcurrentMap<String, Entry> mMap = new ConcurrentHashMap<>();
    private int mCount = 10; // 默认，配置优先
    private int mDuration = 60 * 1000; // 默认，配置优先
    /**
     * Derived in the constructor as max(10, mDuration / 2); with the default 60000 ms this gives
     * 30000 ms.
     */
    private int mCleanupInterval; // cleanup间隔，至少10ms
    private long mLastCleanupTime = 0;

    public FrequentAccessAbnormalChecker(AbnormalConfig.StubConfig stubConfig) {
        super(stubConfig);
        if (config != null) {
            if (config.count > 0) {
                mCount = config.count;
            }

            if (config.duration > 0) {
                mDuration = config.duration;
            }
        }

        mCleanupInterval = Math.max(10, mDuration / 2); // 清理间隔为统计时长的一半
    }

    @Override
    public String getType() {
        return "FrequencyAccess";
    }

    private void cleanUp(long time) {
        synchronized (this) {
            // Rate-limits sweeps: mLastCleanupTime is read and updated under the checker lock, so
            // only one caller per interval goes on to iterate.
            if (time - mLastCleanupTime < mCleanupInterval) {
                return;
            }

            mLastCleanupTime = time;
        }

        Iterator<Map.Entry<String, Entry>> ir = mMap.entrySet().iterator();
        while (ir.hasNext()) {
            Map.Entry<String, Entry> pair = ir.next();
            Entry eTs = pair.getValue();
            synchronized (eTs) {

                if (eTs.expired) {
                    continue; // 惰性删除
                }

                // An Entry in counting mode whose window has run out is reported here with the
                // last context of the burst, so a burst with no later call still gets logged.
                if (eTs.mFrequencyCounter != null
                        && time - eTs.mFrequencyCounter.startTime >= mDuration) {
                    // 处于统计阶段，且超过统计范围
                    eTs.expired = true;
                    ir.remove();
                    // 上报触发阈值的最后一条数据
                    report(eTs.mFrequencyCounter.last, eTs.mFrequencyCounter, time);
                }
                // 没有调用记录，或最近一次调用已超过统计范围
                else if (eTs.mRecentCalls.isEmpty()
                        || time - eTs.mRecentCalls.get(0) >= mDuration) {
                    // A non-counting Entry goes once its newest call is at least mDuration old,
                    // because none of its stored timestamps can still fall inside a window.
                    eTs.expired = true;
                    ir.remove();
                }
            }
        }
    }

    /**
     * Builds one log record for a finished burst: firstTimestamp is the window start, timestamp is
     * the time the burst was closed, and count is the total number of calls.
     */
    private void report(AspectInvokeContext context, FrequencyCounter counter, long timestamp) {
        // checkInternal保证非空
        LogInvokeData apd = new LogInvokeData();
        apd.configVersion = LoggerManager.getInstance().configVersion;
        apd.umid = AntMobileAspectRuntime.getMAUmidUtil().getUmid();
        apd.logType = "privacyInvoke";
        apd.proxyName = context.proxyName;
        apd.check = "done";
        apd.abnormal = getType();
        apd.firstTimestamp = counter.startTime;
        apd.timestamp = timestamp;
        apd.count = String.valueOf(counter.counter);
        if (context.status != null) {
            apd.status = Status.createExtraInfo(context.status);
        }
        apd.permisson = context.permission;
        uploadLog(apd);
    }

    @Override
    public boolean checkInternal(AspectInvokeContext context) {
        String key = context.proxyName;
        // Only proxies that FlagManager flags for frequency tracking are counted; any other proxy
        // never touches mMap.
        if (!FlagManager.getInstance().isFrequencyAccess(key)) {
            return false;
        }

        // 非空保证
        Map<String, String> info = context.status != null ? context.status.extraInfo : null;
        String biz;
        // A biz value from the status extra info takes priority; otherwise the current activity
        // name is used, and a null or empty name becomes an empty string.
        if (info != null && (biz = info.get("biz")) != null) {
            // ok biz
        } else {
            biz = context.getCurrentActivityName();
            if (TextUtils.isEmpty(biz)) {
                // 不能为空，会抛出NullPointerException
                biz = "";
            }
        }

        long current = context.currentTimeMillis; // separate the time calculation
        // Example: biz "pay" with proxy "x" gives the key "pay_x"; calls that have neither a biz
        // nor an activity name all share the key "_x".
        key = biz + '_' + key;

        // get
        Entry e = mMap.get(key);
        // putIfAbsent settles races: if another thread inserted an Entry first, that Entry is
        // used, so both calls land in the same window.
        if (e == null) {
            e = new Entry(mCount);
            // check again
            Entry other = mMap.putIfAbsent(key, e);
            if (other != null) {
                e = other;
            }
        }

        synchronized (e) {
            if (e.expired) {
                // 已被cleanup标记过期的Entry，本次调用记录直接丢弃
            } else if (e.mFrequencyCounter != null) {
                // 处于统计阶段（触发阈值）
                if (current - e.mFrequencyCounter.startTime < mDuration) {
                    // Still inside the burst window, so the call is counted and its context is
                    // kept for the eventual report.
                    e.mFrequencyCounter.counter++;
                    e.mFrequencyCounter.last = context;
                } else {
                    // 统计阶段超过统计范围
                    report(context, e.mFrequencyCounter, current);

                    // After the report, the current call starts a new sliding window as its only
                    // timestamp.
                    e.mFrequencyCounter = null;
                    // 清理历史最近访问记录，重新开始记录
                    e.mRecentCalls.clear();
                    e.mRecentCalls.add(0, current);
                }
            } else {
                // 没有触发阈值

                // 添加新的调用记录
                List<Long> times = e.mRecentCalls;
                times.add(0, current);
                int newCount = times.size();
                // Trace with mCount 10 and mDuration 60000: the 10th timestamp goes in at index 0.
                // If the oldest one, at index 9, is less than 60000 ms earlier, counting starts
                // with counter 10; otherwise the oldest is dropped and the list stays at 9.
                if (newCount >= mCount) {

                    long start = times.get(newCount - 1); // 最早的一条

                    if (current - start < mDuration) { // 落在统计区间
                        e.mFrequencyCounter =
                                new FrequencyCounter(
                                        start, newCount);
                        e.mFrequencyCounter.last = context;
                    } else {
                        // 超出统计范围，清除最早的一条
                        times.subList(newCount - 1, newCount).clear();
                    }
                }
            }
        }

        // Runs outside the Entry lock; cleanUp locks each Entry on its own and returns at once
        // unless mCleanupInterval has passed since the last sweep.
        cleanUp(current);

        // Always false: a burst is reported through uploadLog, never through the return value.
        return false;
    }
}
