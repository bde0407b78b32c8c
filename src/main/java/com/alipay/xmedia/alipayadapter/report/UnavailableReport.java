/*
 * Reports media features that keep failing to the BIZ_MEDIA unavailable log, throttled by failure
 * counters. UC_MM_BIZ_UNAVAILBLE is the entry point. With uaswitch on, each non-zero code is
 * reported at once, except non-sensitive subtypes under uaNewSwitch, which count failures per
 * subtype until checkUnAvailble fires. With uaswitch off, the old path counts failures per name
 * using cloud thresholds. Counters live in a static map backed by SharedPreferences, stored as a
 * pipe-separated string on the old path and as JSON on the non-sensitive path, all written through
 * one shared editor.
 */
package com.alipay.xmedia.alipayadapter.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.xmedia.alipayadapter.config.AlipayAdapterCloudConfig;
import com.alipay.xmedia.common.biz.cloud.CommonConfigManager;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.report.XMediaLog;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class UnavailableReport {

    private static final String TAG = "UnavailableReport";
    public static final String BIZ_MEDIA_PREF_NAME = "multimedia_unavailble_pref";
    /**
     * Shared by both counting paths: keyed by name on the old path and by subType on the
     * non-sensitive path. It is created lazily on first use.
     */
    private static HashMap<String, LogUnAvailbleItem> unAvailbleHashMap;
    /**
     * Created on the first save or remove, then reused for every later write to
     * BIZ_MEDIA_PREF_NAME.
     */
    private static SharedPreferences.Editor mEditor;
    private static final String BIZ_MEDIA_SEPARATOR = "|";

    public static void UC_MM_BIZ_UNAVAILBLE(String name, String code, String subType, String result, String size, String time, String extend) {
        if (CommonConfigManager.getLogConf().uaswitch == 1) {
            //开关打开
            UC_MM_BIZ_UNAVAILEBLE_NEW(name, code, subType, result, size, time, extend);
        } else {
            //开关关闭
            UC_MM_BIZ_UNAVAILEBLE_OLD(name, code);
        }
    }

    private static synchronized void UC_MM_BIZ_UNAVAILEBLE_OLD(String name, String code) {
        if (unAvailbleHashMap == null) {
            unAvailbleHashMap = new HashMap<String, LogUnAvailbleItem>();
        }
        // Code "0", compared case-insensitively, means success. Any other value, including null,
        // counts as a failure.
        boolean isSuccess = "0".equalsIgnoreCase(code);
        LogUnAvailbleItem item = unAvailbleHashMap.get(name);
        // Lookup order is memory, then the stored string, then a fresh item. A fresh item gets its
        // first-failure time only when this call is a failure.
        if (item == null) {
            item = getFromSp(name);
            if (item == null) {
                item = new LogUnAvailbleItem(name, code);
                if (!isSuccess) {
                    item.mFirstTime = System.currentTimeMillis();
                }
            }
            unAvailbleHashMap.put(name, item);
        }
        // 成功，线程和sp都进行重置和保存
        if (isSuccess) {
            // A success clears the item only if failures had been counted, so repeated successes
            // cause no writes.
            if (item.mCount > 0) {
                item.reset();
                saveToSp(name, item);
            }
        } else { // 失败，统计信息
            item.mCode = code;
            item.mCount += 1;
            if (item.mFirstTime == 0) {
                item.mFirstTime = System.currentTimeMillis();
            }
            // 解析云控配置
            item.parseConfig(AlipayAdapterCloudConfig.getUnAvailbleConfig(name));
            // When checkUnAvailble returns true, the item is reset and one report is sent with no
            // extra params. The saveToSp call below stores the item in either case.
            if (item.checkUnAvailble()) { // 检查是否达到阈值
                item.reset();
                reportUnAvailbleBiz(name, code, null);
            }
            saveToSp(name, item);
        }
    }

    private static void UC_MM_BIZ_UNAVAILEBLE_NEW(String name, String code, String subType, String result, String size, String time, String extend) {
        // Empty names and success codes are dropped here, so this path stores nothing for them.
        if (!TextUtils.isEmpty(name) && !"0".equalsIgnoreCase(code)) {
            if (checkNonSensitiveSwitch() && LogUnAvailbleItem.isNonSensitive(subType)) { //非敏感字段处理
                reportNonSensitiveUnAvailbleBiz(name, code, subType, result, size, time, extend);
            } else {
                // Other failures are reported immediately, one report per call, with the five
                // extra values attached.
                LogUnAvailbleItem logUnAvailbleItem = new LogUnAvailbleItem(name, code);
                addExtraToItem(subType, result, size, time, extend, logUnAvailbleItem);
                reportUnAvailbleBiz(logUnAvailbleItem.mSubName, logUnAvailbleItem.mCode, logUnAvailbleItem.getExtra());
            }
        }

    }

    private static void addExtraToItem(String subType, String result, String size, String time, String extend,
                                       LogUnAvailbleItem logUnAvailbleItem) {
        if (logUnAvailbleItem != null) {
            logUnAvailbleItem.putToExtra("subtype", subType);
            logUnAvailbleItem.putToExtra("result", result);
            logUnAvailbleItem.putToExtra("size", size);
            logUnAvailbleItem.putToExtra("time", time);
            logUnAvailbleItem.putToExtra("extend", extend);
        }
    }

    /**
     * 从SP中恢复做为内存中的Map备份
     */
    private static LogUnAvailbleItem getFromSp(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        LogUnAvailbleItem item = null;
        try {
            Context context = AppUtils.getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_MEDIA_PREF_NAME,
                    Context.MODE_PRIVATE);
            String data = sharedPreferences.getString(name, "");
            if (!TextUtils.isEmpty(data)) {
                // The separator is escaped because split takes a regex, and an unescaped pipe
                // would split between every character.
                String[] args = data.split("\\" + BIZ_MEDIA_SEPARATOR);
                // If parsing fails after this point, the item comes back with only the fields set
                // so far. A string with fewer than two parts returns null.
                item = new LogUnAvailbleItem(name, args[1]);
                item.mCount = Integer.valueOf(args[2]);
                item.mFirstTime = Long.valueOf(args[0]);
            }
        } catch (Exception exception) {
            // 解析失败时返回已恢复的部分
        }
        return item;
    }

    private static LogUnAvailbleItem getUnAvailbleItemFromSp(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        LogUnAvailbleItem unAvailbleItem = null;
        try {
            Context context = AppUtils.getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_MEDIA_PREF_NAME,
                    Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(name, "");
            if (!TextUtils.isEmpty(value)) {
                // Reads the JSON form written by saveUnAvailbleItemToSp. Any exception yields
                // null, and the caller then starts a fresh item.
                unAvailbleItem = LogUnAvailbleItem.convertToItem(value);
            }
        } catch (Exception e) {

        }
        return unAvailbleItem;
    }

    private static void removeUnAvailbleItemFromSp(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (mEditor == null) {
            Context context = AppUtils.getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_MEDIA_PREF_NAME,
                    Context.MODE_PRIVATE);
            mEditor = sharedPreferences.edit();
        }
        mEditor.remove(name);
        // commit writes synchronously and blocks until the preferences file is written.
        mEditor.commit();
    }

    private static synchronized void reportNonSensitiveUnAvailbleBiz(String name, String code, String subType, String result, String size, String time, String extend) {
        final String methodName = "reportNonSensitiveUnAvailbleBiz";
        // Requires a name, a subtype and a non-success code; otherwise nothing is counted.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(subType) || "0".equalsIgnoreCase(code)) {
            return;
        }
        if (unAvailbleHashMap == null) {
            unAvailbleHashMap = new HashMap<String, LogUnAvailbleItem>();
        }
        try {
            // The map's monitor covers the lookup, update and removal for callers on this path.
            synchronized (unAvailbleHashMap) {
                LogUnAvailbleItem item = unAvailbleHashMap.get(subType);
                if (item == null) {
                    item = getUnAvailbleItemFromSp(subType);
                    if (item == null) {
                        //创建新的Item
                        item = new LogUnAvailbleItem(name, code);
                    }
                    // Code and extras are overwritten on every call, so the eventual report
                    // carries the latest failure's details.
                    item.mCode = code;
                    addExtraToItem(subType, result, size, time, extend, item);
                    //被更新计数
                    unAvailbleHashMap.put(subType, item);
                } else {
                    item.mCode = code;
                    addExtraToItem(subType, result, size, time, extend, item);
                }

                item.mCount += 1;

                if (item.mFirstTime == 0) {
                    item.mFirstTime = System.currentTimeMillis();
                }

                //观察期
                item.mMinTime = CommonConfigManager.getLogConf().reportPeriod;
                item.mMinCount = CommonConfigManager.getLogConf().maxErrorCount;

                // Once the threshold is hit, the item is reported and then deleted from both
                // memory and storage, so counting restarts from zero. Otherwise the updated count
                // is stored.
                if (item.checkUnAvailble()) {
                    reportUnAvailbleBiz(item.mSubName, item.mCode, item.getExtra());
                    //删除数据
                    unAvailbleHashMap.remove(subType);
                    removeUnAvailbleItemFromSp(subType);
                } else {
                    saveUnAvailbleItemToSp(subType, item);
                }

            }
        } catch (Exception e) {
            Logger.E(TAG, e, methodName + " exp!");
        }
    }

    /**
     * 上报BIZ_MEDIA
     *
     * @param name
     * @param code
     * @param extParams
     */
    private static void reportUnAvailbleBiz(String name, String code, Map<String, String> extParams) {
        XMediaLog.reportUnavailable("BIZ_MEDIA", name, code, extParams);
    }

    /**
     * 保存到SP中
     */
    private static void saveToSp(String name, LogUnAvailbleItem logEndItem) {
        if (TextUtils.isEmpty(name) || logEndItem == null) {
            return;
        }
        Context context = AppUtils.getApplicationContext();
        if (mEditor == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_MEDIA_PREF_NAME,
                    Context.MODE_PRIVATE);
            mEditor = sharedPreferences.edit();
        }
        // Produces firstTime|code|count; for example, 1700, "404" and 3 give "1700|404|3", which
        // getFromSp splits back apart.
        String value = "" + logEndItem.mFirstTime + BIZ_MEDIA_SEPARATOR + logEndItem.mCode + BIZ_MEDIA_SEPARATOR
                + logEndItem.mCount;
        mEditor.putString(name, value);
        mEditor.commit();
    }

    private static void saveUnAvailbleItemToSp(String name, LogUnAvailbleItem item) {
        if (TextUtils.isEmpty(name) || item == null) {
            return;
        }
        Context context = AppUtils.getApplicationContext();
        if (mEditor == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(BIZ_MEDIA_PREF_NAME,
                    Context.MODE_PRIVATE);
            mEditor = sharedPreferences.edit();
        }
        final String value = item.convertToJson();
        mEditor.putString(name, value);
        mEditor.commit();
    }

    private static boolean checkNonSensitiveSwitch() {
        return CommonConfigManager.getLogConf().uaNewSwitch == 1;
    }

}
