/*
 * Tracks page visits for analytics. logPageStartWithSpmId creates or reuses a PageInfo keyed by
 * SpmUtils.getViewKey of the page object, classifies the visit against the current page, and
 * chains root and previous-page params. logPageEndWithSpmId marks that entry ended and emits one
 * Behavor event with stay time and those params. pageInfos is mirrored to an optional
 * IAutoTrackIntegrator on every add, update and removal. Entries are dropped when a View detaches,
 * or one second after cleanPageInfo finds their page object collected; an end without a matching
 * start returns null.
 */
package com.beldanex.fans.foundation.logger.track.spm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SpmTrackIntegrator {
    private static final String pageMonitor = "pageMonitor";
    public static final int PAGE_INFO_MAX_SIZE = 30;
    public static final String SEPARATOR_CHAR = "__";
    public static final String END_SEPARATOR_CHAR = "_";
    /**
     * Spm of the most recent click; each new page start copies it into referClickSpm, so the next
     * page records which click led to it.
     */
    public String lastClickViewSpm = "";
    private static final String TAG = "SpmTrackIntegrator";

    private static SpmTrackIntegrator INSTANCE;

    /**
     * Key that tagViewSpm passes to View.setTag; setTagId replaces it, which affects only later
     * tags.
     */
    private int TAG_ID = 621215851;

    /**
     * Reported as the fromHome ext param and reset to false after every page end, so one hint
     * affects only the next end event.
     */
    private boolean mIsLeaveHint;
    /**
     * Keyed by view key; concurrent because entries are also removed from detach callbacks and
     * handler runnables.
     */
    private Map<String, PageInfo> pageInfos = new ConcurrentHashMap();
    /**
     * Non-H5 page objects are registered here by weak reference; the queue yields a reference once
     * its page has been collected, and pageWeakkeys maps that reference back to its view key.
     */
    private ReferenceQueue<WeakReference> pageWeakRefrenceQueue = new ReferenceQueue();
    private Map<WeakReference, String> pageWeakkeys = new ConcurrentHashMap();
    /**
     * Bound to the main looper, so the delayed removals in pageOnDestroy run on the UI thread.
     */
    private static Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * Most recently started page; the basis for refresh detection and for shifting the
     * p_root/p_pre/p_pre2/refer2 chain onto the next page.
     */
    private PageInfo mCurrentPageInfo;
    private IAutoTrackIntegrator autoTrackIntegrator;
    private IAppParamsGetter appParamsGetter;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized SpmTrackIntegrator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpmTrackIntegrator();
        }
        return INSTANCE;
    }

    public void setAutoTrackIntegrator(IAutoTrackIntegrator autoTrackIntegrator) {
        this.autoTrackIntegrator = autoTrackIntegrator;
    }

    public void setAppParamsGetter(IAppParamsGetter appParamsGetter) {
        this.appParamsGetter = appParamsGetter;
    }

    public IAppParamsGetter getAppParamsGetter() {
        return appParamsGetter;
    }

    public void setmIsLeaveHint(boolean mIsLeaveHint) {
        this.mIsLeaveHint = mIsLeaveHint;
    }

    public void logPageStartWithSpmId(String spmId, final Object view) {
        if (view == null || TextUtils.isEmpty(spmId)) {
            LoggerFactory.getTraceLogger().info(TAG, "Start_view is null or spm is null");
            return;
        }

        String key = SpmUtils.getViewKey(view);
        if (TextUtils.isEmpty(key)) {
            LoggerFactory.getTraceLogger().info(TAG, "Start_view.toString() is null");
            return;
        }

        PageInfo pageInfo = this.pageInfos.get(key);
        //is not call page end
        if (pageInfo != null && !pageInfo.isEnd) {
            LoggerFactory.getTraceLogger().info(TAG, "Start_not call end,and start twice,update spm");
            updateLastInfoSpm(pageInfo, spmId);
            if (autoTrackIntegrator != null) {
                autoTrackIntegrator.updatePageInfo(key, pageInfo);
            }
            return;
        }

        // Captured before pageInfo is reassigned, so the detach listener below is attached only
        // when the entry is first created.
        final boolean isNewPage = pageInfo == null;
        if (pageInfo == null) {
            TrackerHelper.instance.onPageCreate(view);
            // Collected pages are purged before the new page is registered, keeping the weak-key
            // table from growing without bound.
            cleanPageInfo();
            if (!SpmMonitor.isH5Page(view)) {
                pageWeakkeys.put(new WeakReference(view, pageWeakRefrenceQueue), key);
            }

            pageInfo = new PageInfo();
            if (mCurrentPageInfo != null) {
                pageInfo.referPageInfo = PageInfo.clonePageInfo(mCurrentPageInfo);
            }
            // A new view object started with the same spm as the current page is a refresh, e.g.
            // two instances of the same screen opened one after another.
            pageInfo.pageRefresh = (mCurrentPageInfo != null && mCurrentPageInfo.spm.equals(spmId));
        } else {
            // An ended entry restarted: flags are cleared, then set in priority order: repeat if
            // it is still the current page, else back, else multistep back.
            pageInfo.isEnd = false;
            pageInfo.pageBack = false;
            pageInfo.pageRefresh = false;
            pageInfo.multistepBack = false;
            pageInfo.pageRepeat = false;
            if (pageInfo == mCurrentPageInfo) {
                pageInfo.pageRepeat = true;
            } else if (TrackerHelper.instance.checkIsPageBack(view)) {
                pageInfo.pageBack = true;
            } else if (TrackerHelper.instance.checkIsMultistepBack(view)) {
                pageInfo.multistepBack = true;
            }
        }

        TrackerHelper.instance.onPageResume(view);
        pageInfo.refer = pageInfo.getRefer();
        pageInfo.pageStartTime10 = System.currentTimeMillis();
        pageInfo.pageStartTime64 = SpmUtils.c10to64(pageInfo.pageStartTime10);
        // Example: spm "a1.b2", device id "D" and start time "T" in base 64 give pageId
        // "a1.b2__D__T_"; miniPageId omits the device part.
        pageInfo.pageId = spmId + SEPARATOR_CHAR + LoggerFactory.getLogContext().getDeviceId() + SEPARATOR_CHAR + pageInfo.pageStartTime64 + END_SEPARATOR_CHAR;
        pageInfo.spm = spmId;
        pageInfo.miniPageId = spmId + SEPARATOR_CHAR + pageInfo.pageStartTime64 + END_SEPARATOR_CHAR;
        pageInfo.referClickSpm = getLastClickViewSpm();

        this.pageInfos.put(key, pageInfo);
        if (autoTrackIntegrator != null) {
            autoTrackIntegrator.addPageInfo(key, pageInfo);
        }

        // Back and repeat visits keep their own chain. Other visits shift it one step: the
        // previous page's root becomes p_pre and its p_pre becomes p_pre2.
        if (pageInfo.pageRepeat || pageInfo.pageBack || pageInfo.multistepBack) {
        } else {
            pageInfo.p_root = null;
            pageInfo.p_pre = mCurrentPageInfo == null ? null : mCurrentPageInfo.p_root;
            pageInfo.p_pre2 = mCurrentPageInfo == null ? null : mCurrentPageInfo.p_pre;
            //refer start
            if (mCurrentPageInfo == null || "first".equals(mCurrentPageInfo.refer)) {
                pageInfo.refer2 = null;
            } else {
                pageInfo.refer2 = mCurrentPageInfo.refer;
            }
            //refer end
        }

        // A refresh copies the previous page's whole chain instead of shifting it, so refreshing
        // does not push the same screen onto the chain.
        if (pageInfo.pageRefresh) {
            pageInfo.p_root = mCurrentPageInfo == null ? null : mCurrentPageInfo.p_root;
            pageInfo.p_pre = mCurrentPageInfo == null ? null : mCurrentPageInfo.p_pre;
            pageInfo.p_pre2 = mCurrentPageInfo == null ? null : mCurrentPageInfo.p_pre2;
            pageInfo.refer2 = mCurrentPageInfo == null ? null : mCurrentPageInfo.refer2;
        }
        // Must be set before setPageParams below, which writes p_root only when the entry is
        // mCurrentPageInfo.
        mCurrentPageInfo = pageInfo;

        //解析pageParams
        if (!pageInfo.pageRepeat && !pageInfo.pageBack && !pageInfo.multistepBack && !pageInfo.pageRefresh) {
            TrackerHelper.TrackerParams trackerParams = TrackerHelper.instance.getTrackerParams(view);
            if (trackerParams != null && trackerParams.pageParams != null) {
                setPageParams(trackerParams.pageParams, view);
            }
        }

        TraceLogger traceLogger = LoggerFactory.getTraceLogger();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("page start ");
        stringBuilder.append(key);
        stringBuilder.append(" name = ");
        stringBuilder.append(view.getClass().getName());
        stringBuilder.append(" spm = ");
        stringBuilder.append(spmId);
        traceLogger.info(TAG, stringBuilder.toString());

        final String key2 = key;
        try {
            // The listener removes itself on first detach, so each entry is dropped from pageInfos
            // and the integrator exactly once per View.
            if (isNewPage && view instanceof View) {
                ((View) view).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }


                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        pageInfos.remove(key2);
                        if (autoTrackIntegrator != null) {
                            autoTrackIntegrator.removePageInfo(key2);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        SpmMonitor.INTANCE.setmTopPage(view);
    }

    public PageInfo logPageEndWithSpmId(String spmId, final Object view, String bizType, HashMap<String, String> valueMap) {
        if (view == null || TextUtils.isEmpty(spmId)) {
            LoggerFactory.getTraceLogger().info(TAG, "End_View is null or spm is null");
            return null;
        }

        String viewKey = SpmUtils.getViewKey(view);
        if (TextUtils.isEmpty(viewKey)) {
            LoggerFactory.getTraceLogger().info(TAG, "End_view.toString() is null");
            return null;
        }

        PageInfo pageInfo = this.pageInfos.get(viewKey);
        if (pageInfo == null) {
            LoggerFactory.getTraceLogger().info(TAG, "End_pageInfo is null");
            return null;
        }

        //is call page end
        if (pageInfo.isEnd) {
            LoggerFactory.getTraceLogger().info(TAG, "is already call pageEnd");
            return pageInfo;
        }

        pageInfo.isEnd = true;
        Behavor behavor = new Behavor();
        boolean isUploadedToday = false;
        // For the first end of this spm today, the event is sent under bizType "DAU" with
        // kDAUTag=Y, and the caller's bizType moves to the render biz type. After sending, the spm
        // is marked uploaded, so later ends that day use the caller's bizType.
        if (LoggerFactory.getLogContext().getLogDAUTracker() != null) {
            isUploadedToday = LoggerFactory.getLogContext().getLogDAUTracker().isUploadedToday(pageInfo.spm);
            if (!isUploadedToday) {
                behavor.setRenderBizType(bizType);
                behavor.addExtParam("kDAUTag", "Y");
                bizType = "DAU";
            }
        }
        behavor.setParam1(pageInfo.refer);
        // Stay time in milliseconds since the last start, e.g. start at 1000 and end at 4500 gives
        // "3500".
        pageInfo.pageStayTime = System.currentTimeMillis() - pageInfo.pageStartTime10;
        behavor.setParam2(pageInfo.pageStayTime + "");
        behavor.setParam3(pageInfo.pageStartTime64);
        behavor.setPageId(pageInfo.pageId);
        behavor.setBehaviourPro(bizType);
        behavor.setSeedID(pageInfo.spm);
        //merge value
        if (valueMap != null) {
            Iterator<Map.Entry<String, String>> entries = valueMap.entrySet().iterator();
            while (entries.hasNext()) {
                // Each entry is guarded separately, so one failing entry does not drop the rest.
                try {
                    Map.Entry<String, String> entry = entries.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    behavor.addExtParam(key, value);
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error(TAG, e);
                }
            }
        }

        // add page Params
        addPageParams(behavor, pageInfo, view);

        if (SpmUtils.checkAntEvent(behavor)) {
            SpmUtils.pageEvent(behavor);
        } else {
            LoggerFactory.getBehavorLogger().event(pageMonitor, behavor);
        }

        if (LoggerFactory.getLogContext().getLogDAUTracker() != null && !isUploadedToday) {
            LoggerFactory.getLogContext().getLogDAUTracker().updateSpmUploadState(pageInfo.spm);
        }

        if (autoTrackIntegrator != null) {
            autoTrackIntegrator.updatePageInfo(viewKey, pageInfo);
        }
        TrackerHelper.instance.onPagePause(view);
        // Reset only after the event is built, so fromHome reflects the hint set before this end.
        mIsLeaveHint = false;
        return pageInfo;
    }


    /**
     * Removal is deferred 1000 ms on the main thread; if the key is already absent at call time,
     * nothing is scheduled.
     */
    void pageOnDestroy(final String key) {
        if (key == null) {
            return;
        }
        PageInfo pageInfo = this.pageInfos.get(key);
        if (pageInfo == null) {
            return;
        }

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageInfos.remove(key);
                if (autoTrackIntegrator != null) {
                    autoTrackIntegrator.removePageInfo(key);
                }
            }
        }, 1000);
    }

    /**
     * Also stored on the current page as lastClickSpm, while the field keeps the value for the
     * next page's referClickSpm.
     */
    public void setLastClickViewSpm(String spm, Object view) {
        this.lastClickViewSpm = spm;
        if (mCurrentPageInfo != null) {
            mCurrentPageInfo.lastClickSpm = spm;
        }
    }

    public String getLastClickViewSpm() {
        Log.e(TAG, "getLastClickViewSpm");
        return lastClickViewSpm;
    }

    public void tagViewSpm(View targetView, String spmId) {
        try {
            // Exceptions from logging or setTag are caught and logged, so tagging never throws to
            // the caller.
            if (targetView == null) {
                LoggerFactory.getTraceLogger().info(TAG, "tagViewSpm..View is null");
                return;
            }

            if (spmId == null) {
                LoggerFactory.getTraceLogger().info(TAG, "tagViewSpm..spm is null");
                return;
            }
            TraceLogger traceLogger = LoggerFactory.getTraceLogger();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("tagViewSpm..spm = ");
            stringBuilder.append(spmId);
            traceLogger.info(TAG, stringBuilder.toString());
            targetView.setTag(TAG_ID, spmId);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
    }

    public void tagViewEntityContentId(View targetView, String contentId) {
        if (autoTrackIntegrator != null) {
            autoTrackIntegrator.tagViewEntityContentId(targetView, contentId);
        }
    }

    public PageInfo getPageInfoByView(Object view) {
        if (view == null) {
            LoggerFactory.getTraceLogger().info(TAG, "getPageInfoByView is null or spm is null");
            return null;
        }

        String viewKey = SpmUtils.getViewKey(view);
        if (TextUtils.isEmpty(viewKey)) {
            LoggerFactory.getTraceLogger().info(TAG, "getPageInfoByView() is null");
            return null;
        }

        PageInfo pageInfo = this.pageInfos.get(viewKey);
        if (pageInfo == null) {
            LoggerFactory.getTraceLogger().info(TAG, "getPageInfoByView view is null");
            return null;
        }

        return pageInfo;
    }

    public void setCurrentPageInfo(PageInfo pageInfo) {
        this.mCurrentPageInfo = pageInfo;
    }

    public PageInfo getPageMonitorCurrentPageInfo() {
        return this.mCurrentPageInfo;
    }

    public void setTagId(int tagId) {
        this.TAG_ID = tagId;
    }

    public boolean isWithAutoTracker() {
        return autoTrackIntegrator != null;
    }

    /**
     * referPageInfo is a clone of the page that was current when this entry was created; matching
     * its spm turns the visit into a refresh and copies that page's chain.
     */
    private void updateLastInfoSpm(PageInfo info, String newSpm) {
        if (info == null || TextUtils.isEmpty(newSpm)) {
            LoggerFactory.getTraceLogger().info(TAG, "updateLastInfoSpm spm or lastInfo is null");
            return;
        }
        info.spm = newSpm;
        //判断是刷新行为，还是重复行为
        if (info.referPageInfo != null && newSpm.equals(info.referPageInfo.spm)) {
            info.pageRefresh = true;
            info.p_root = info.referPageInfo.p_root;
            info.p_pre = info.referPageInfo.p_pre;
            info.p_pre2 = info.referPageInfo.p_pre2;
            info.refer2 = info.referPageInfo.refer2;
        }
    }

    public void appendChinfo(String chinfo) {
        ChinfoChainManager.getInstance().appendChinfo(chinfo);
    }

    public String getChinfoChain() {
        return ChinfoChainManager.getInstance().getChinfoChain();
    }


    /**
     * Params merge into p_root only for the current page; for any other page, or an unknown key,
     * the call does nothing.
     */
    public void setPageParams(String pageParams, Object view) {
        if (TextUtils.isEmpty(pageParams) || view == null) {
            return;
        }

        String key = SpmUtils.getViewKey(view);
        PageInfo pageInfo = this.pageInfos.get(key);
        if (pageInfo != null) {
            if (pageInfo == this.mCurrentPageInfo) {
                String newParams = refreshParam(pageParams, pageInfo.p_root);
                if (!TextUtils.isEmpty(newParams)) {
                    pageInfo.p_root = newParams;
                }
            }
        }
    }

    /**
     * Merges two JSON objects with new keys winning: old {"a":"1","b":"2"} and new {"b":"3"} give
     * {"a":"1","b":"3"}. An empty or unparseable new string keeps the old one; an empty or
     * unparseable old string yields the new one.
     */
    private String refreshParam(String newParams, String oldParams) {
        try {
            if (TextUtils.isEmpty(newParams)) {
                return oldParams;
            }

            Map<String, String> newPairs = parseJsonToMap(newParams);
            if (newPairs == null || newPairs.size() < 1) {
                return oldParams;
            }

            if (TextUtils.isEmpty(oldParams)) {
                return newParams;
            }

            Map<String, String> oldPairs = parseJsonToMap(oldParams);
            if (oldPairs == null || oldPairs.size() < 1) {
                return newParams;
            }

            oldPairs.putAll(newPairs);
            return new JSONObject(oldPairs).toString();
        } catch (Exception e) {
            // The empty string is ignored by setPageParams, so a failed merge leaves p_root
            // unchanged.
            return "";
        }
    }

    private Map<String, String> parseJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // A non-string value such as a number throws here, and the whole parse returns
                // null, so such JSON is treated as unparseable.
                String value = (String) jsonObject.get(key);
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private void addPageParams(Behavor behavor, PageInfo pageInfo, Object view) {
        if (!TextUtils.isEmpty(pageInfo.p_root)) {
            behavor.addExtParam("p-root", pageInfo.p_root);
        }
        if (!TextUtils.isEmpty(pageInfo.p_pre)) {
            behavor.addExtParam("p-pre", pageInfo.p_pre);
        }
        if (!TextUtils.isEmpty(pageInfo.p_pre2)) {
            behavor.addExtParam("p-pre2", pageInfo.p_pre2);
        }
        if (!TextUtils.isEmpty(pageInfo.refer2)) {
            behavor.addExtParam("refer2", pageInfo.refer2);
        }
        if (pageInfo.pageRepeat) {
            behavor.addExtParam("pageRepeat", "1");
        }
        if (pageInfo.multistepBack) {
            behavor.addExtParam("multistepBack", "1");
        }
        if (pageInfo.pageRefresh) {
            behavor.addExtParam("pageRefresh", "1");
        }
        // These four params are always sent, using "0" or an empty string when unset, unlike the
        // optional ones above.
        behavor.addExtParam("pageBack", pageInfo.pageBack ? "1" : "0");
        behavor.addExtParam("fromHome", mIsLeaveHint ? "1" : "0");
        behavor.addExtParam("srcSpm", pageInfo.srcSpm == null ? "" : pageInfo.srcSpm);
        behavor.addExtParam("referSpm", pageInfo.referClickSpm == null ? "" : pageInfo.referClickSpm);

        TrackerHelper.TrackerParams trackerParams = TrackerHelper.instance.getTrackerParams(view);
        if (trackerParams != null) {
            if (!TextUtils.isEmpty(trackerParams.chInfo) && !behavor.getExtParams().containsKey("chInfo")) {
                behavor.addExtParam("chInfo", trackerParams.chInfo);
            }

            // Language info is attached only for non-H5 pages; chInfo is attached for both kinds.
            if (!SpmMonitor.isH5Page(view) && !TextUtils.isEmpty(trackerParams.lanInfo)) {
                behavor.addExtParam("laninfo", trackerParams.lanInfo);
            }
        }
    }

    private void cleanPageInfo() {
        // Collected references are drained only while more than PAGE_INFO_MAX_SIZE pages are
        // registered; below that they wait in the queue.
        if (pageWeakkeys.size() <= PAGE_INFO_MAX_SIZE) {
            return;
        }

        // drain references of pages that have been garbage collected
        while (true) {
            Reference pageViewWeak = pageWeakRefrenceQueue.poll();
            if (pageViewWeak == null)
                break;

            // Each collected page's key goes to TrackerHelper and to pageOnDestroy, which removes
            // the entry from pageInfos one second later.
            String key = pageWeakkeys.get(pageViewWeak);
            TrackerHelper.instance.onPageDestroy(key);
            this.getInstance().pageOnDestroy(key);
            pageWeakkeys.remove(pageViewWeak);
        }
    }
}
