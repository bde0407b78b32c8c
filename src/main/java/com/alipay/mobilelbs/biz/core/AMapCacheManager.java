/*
 * Returns the AMap SDK's last known location as an LBSLocation, at most once per
 * LBSUtil.DEFAULT_LOCATION_INTERVAL and only in the main process while the app is not in the
 * background. The SDK call runs on the URGENT executor, which stores the converted result in a
 * static field and calls notifyAll on a shared lock. The caller waits on that lock for a bounded
 * time and then returns whatever the field holds. All state is static, so every caller shares it.
 */
package com.alipay.mobilelbs.biz.core;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobilelbs.biz.util.LBSUtil;
import com.alipay.tianyan.mobilesdk.TianyanLoggingStatus;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取高德缓存的最后定位
 */
public class AMapCacheManager {
    private static final String TAG = "AMapCacheManager";
    private static AtomicBoolean sAmapWorking = new AtomicBoolean(false);
    private static Object sAmapWorkLock = new Object();

    /**
     * Assigned only when a fetch returns a location, so a caller whose wait times out gets an
     * earlier result, or null if none has arrived.
     */
    private static LBSLocation sAMapLastLoction = null;
    private static long sLastLocationTime = 0;

    /**
     * 获得高德的定位数据
     * @param context
     * @return 间隔太短、非主进程、在后台或坐标为(0,0)时为null
     */
    public static LBSLocation getLBSLocationFromAmap(Context context) {
        // The timestamp is set after every attempt, hit or miss, so calls made within the interval
        // return null at once.
        if (System.currentTimeMillis() - sLastLocationTime < LBSUtil.DEFAULT_LOCATION_INTERVAL) {
            return null;
        }
        if (!LoggerFactory.getProcessInfo().isMainProcess() || TianyanLoggingStatus.isMonitorBackground()) {
            LoggerFactory.getTraceLogger().info(TAG, "getAMapLocation, !MainProcess || is background");
            return null;
        } else {
            LBSLocation lastLocation = getLastLocationFromAMap(context);
            sLastLocationTime = System.currentTimeMillis();
            // '\0' widens to 0.0, so a location at exactly (0, 0) counts as no location.
            if (lastLocation != null && '\0' == lastLocation.getLatitude() && '\0' == lastLocation.getLongitude()) {
                lastLocation = null;
            }
            return lastLocation;
        }
    }

    /**
     * 同步获取amap上最后的地址信息,主线程最多等待20ms,其他线程最多等待1000ms
     */
    private static LBSLocation getLastLocationFromAMap(final Context context) {
        // The flag is cleared only when the fetch task ends, so callers arriving during a fetch
        // just wait for its result.
        if (!sAmapWorking.get()) {
            sAmapWorking.set(true);
            TaskScheduleService taskScheduleService = ((TaskScheduleService) LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName()));
            taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.URGENT).execute(new Runnable() {
                public void run() {
                    AMapLocationClient alc = new AMapLocationClient(context);
                    AMapLocation aMapLocation = alc.getLastKnownLocation();
                    alc.onDestroy();
                    if (null != aMapLocation) {
                        sAMapLastLoction = LBSUtil.convertLocation(context, aMapLocation, 1);
                    }
                    try {
                        synchronized (sAmapWorkLock) {
                            sAmapWorkLock.notifyAll();
                        }
                    } catch (Throwable throwable) {
                        LoggerFactory.getTraceLogger().error(TAG, throwable);
                    }
                    sAmapWorking.set(false);
                }
            });
        }
        // A thread named "main" waits at most 20 ms and any other thread 1000 ms; notifyAll from
        // the fetch task ends the wait sooner.
        long timeout = 20;
        if (!"main".equals(Thread.currentThread().getName())) {
            timeout = 1000;
        }
        try {
            synchronized (sAmapWorkLock) {
                sAmapWorkLock.wait(timeout);
            }
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().error(TAG, throwable);
        }
        return sAMapLastLoction;
    }
}
