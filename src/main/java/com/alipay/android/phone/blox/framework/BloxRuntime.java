/*
 * Loads the native libraries one time per process and passes the app's AssetManager to native
 * init. A static flag, read and written under the class lock, makes later calls return true at
 * once. A failed library load leaves the flag unset, so a later call tries again.
 */
package com.alipay.android.phone.blox.framework;

import android.content.Context;
import android.content.res.AssetManager;

import com.beldanex.base.dyso.DynamicSo;

public class BloxRuntime {

    private static final String TAG = "BloxRuntime";

    /**
     * Set only after both the libraries and native init have finished; synchronized load guards
     * it.
     */
    private static boolean sLoaded = false;

    /**
     * 加载依赖库和blox、初始化Blox Runtime
     *
     * @param app Application或者Application的子类对象
     * @return 是否加载成功
     */
    public static synchronized boolean load(Context app) {
        // Once loaded, this returns true without looking at app, even when app is null.
        if (sLoaded) {
            BloxLog.LogD(TAG, "BloxRuntime already loaded");
            return true;
        } else {
            if (app == null) {
                BloxLog.LogE(TAG, "context is not a Application");
                return false;
            }
        }

        BloxLog.LogD(TAG, "useAlipay = " + "false" + " classLoader = " + Graph.class.getClassLoader());
        // On failure sLoaded stays false, so the next load call retries every library.
        if (!loadLibrary()) {
            return false;
        }
        // Uses the application context's assets rather than those of the Context passed in.
        initBloxRuntime(app.getApplicationContext().getAssets());
        sLoaded = true;
        BloxLog.LogD(TAG, "BloxRuntime.load success");
        return true;
    }

    private static boolean loadLibrary() {
        try {
            // Libraries load in this fixed order with blox last. The first one that throws stops
            // the rest, and false is returned.
            DynamicSo.loadLibrary("c++_shared");
            DynamicSo.loadLibrary("openssl");
            DynamicSo.loadLibrary("xnn");
            DynamicSo.loadLibrary("cvenginelite");
            DynamicSo.loadLibrary("xmcore");
            DynamicSo.loadLibrary("imageloader");
            DynamicSo.loadLibrary("blox");
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "library load failed", e);
            return false;
        }
        return true;
    }

    private static native void initBloxRuntime(AssetManager assetManager);
}
