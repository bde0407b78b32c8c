package com.beldanex.fans.foundation.logger;

import android.view.View;

import com.alipay.android.phone.wallet.spmtracker.SpmTracker;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class SpmManager {
    /**
     * Every overload without a bizCode uses this. It is not final, so reassigning it changes all
     * of them.
     */
    private static String DEFAULT_BIZ_CODE = "fensili";

    public SpmManager() {
    }

    /**
     * Each call looks up the SPM monitor from the current log context. Nothing is cached here.
     */
    public static void onPageCreate(Object page, String spmId) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnCreate(page, spmId);
    }

    public static void onPageResume(Object page, String spmId) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnResume(page, spmId);
    }

    public static void onPagePause(Object page, String spmId) {
        // Passes a fresh empty map, not null, when no params are given.
        LoggerFactory.getLogContext().getSpmMonitor().pageOnPause(page, spmId, DEFAULT_BIZ_CODE, new HashMap());
    }

    public static void onPagePause(Object page, String spmId, Map<String, String> param) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnPause(page, spmId, DEFAULT_BIZ_CODE, param);
    }

    public static void onPagePause(Object page, String spmId, String bizCode, Map<String, String> param) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnPause(page, spmId, bizCode, param);
    }

    /**
     * Only this overload forwards extra to the monitor.
     */
    public static void onPagePause(Object page, String spmId, String bizCode, Map<String, String> param, String extra) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnPause(page, spmId, bizCode, param, extra);
    }

    public static void onPageDestroy(Object page) {
        LoggerFactory.getLogContext().getSpmMonitor().pageOnDestroy(page);
    }

    /*** 默认
     * @param page
     * @param spmId
     */
    public static void click(Object page, String spmId) {
        click(page, spmId, DEFAULT_BIZ_CODE);
    }

    /*** 自定义bizCode
     * @param page
     * @param spmId
     * @param bizCode
     */
    public static void click(Object page, String spmId, String bizCode) {
        // Passes null params down, unlike expose, which sends an empty map.
        click(page, spmId, bizCode, null);
    }

    /*** 默认
     * @param page
     * @param spmId
     * @param param
     */
    public static void click(Object page, String spmId, Map<String, String> param) {
        click(page, spmId, DEFAULT_BIZ_CODE, param);
    }

    /*** 自定义bizCode
     * @param page
     * @param spmId
     * @param bizCode
     * @param param
     */
    public static void click(Object page, String spmId, String bizCode, Map<String, String> param) {
        // Clicks without a behaviorType use 2, the same value expose uses by default.
        click(page, spmId, bizCode, 2, param);
    }

    /*** 自定义bizCode，自定义behaviorType
     * @param page
     * @param spmId
     * @param bizCode
     * @param behaviorType
     * @param param
     */
    public static void click(Object page, String spmId, String bizCode, int behaviorType, Map<String, String> param) {
        // The fifth argument is always an empty string from this class. Params pass through as
        // given, including null.
        LoggerFactory.getLogContext().getSpmMonitor().behaviorClick(page, spmId, bizCode, behaviorType, "", param);
    }


    /*** 默认
     * @param page
     * @param spmId
     */
    public static void expose(Object page, String spmId) {
        // A new map per call, so no map instance is shared across events.
        LoggerFactory.getLogContext().getSpmMonitor().behaviorExpose(page, spmId, DEFAULT_BIZ_CODE, 2, "", new HashMap());
    }

    /*** 默认
     * @param page
     * @param spmId
     * @param param
     */
    public static void expose(Object page, String spmId, Map<String, String> param) {
        LoggerFactory.getLogContext().getSpmMonitor().behaviorExpose(page, spmId, DEFAULT_BIZ_CODE, 2, "", param);
    }

    /*** 自定义bizCode
     * @param page
     * @param spmId
     * @param bizCode
     */
    public static void expose(Object page, String spmId, String bizCode) {
        LoggerFactory.getLogContext().getSpmMonitor().behaviorExpose(page, spmId, bizCode, 2, "", new HashMap());
    }

    /*** 自定义bizCode
     * @param page
     * @param spmId
     * @param bizCode
     * @param param
     */
    public static void expose(Object page, String spmId, String bizCode, Map<String, String> param) {
        LoggerFactory.getLogContext().getSpmMonitor().behaviorExpose(page, spmId, bizCode, 2, "", param);
    }

    /*** 自定义bizCode，自定义behaviorType
     * @param page       activity
     * @param spmId      spmId
     * @param bizCode    bizCode
     * @param behaviorType    behaviorType
     * @param param      param
     */
    public static void expose(Object page, String spmId, String bizCode, int behaviorType, Map<String, String> param) {
        LoggerFactory.getLogContext().getSpmMonitor().behaviorExpose(page, spmId, bizCode, behaviorType, "", param);
    }

    /*** 设置spmId
     * @param view
     * @param spmId
     */
    public static void setViewSpmTag(View view, String spmId) {
        SpmTracker.setViewSpmTag(view, spmId);
    }
}
