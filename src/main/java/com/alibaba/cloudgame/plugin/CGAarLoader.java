/*
 * Starts a fixed, ordered list of Application subclasses by class name, the way the framework
 * would start them. Each class is loaded through the given context's class loader, instantiated,
 * attached to that context and then sent onCreate. initApplication walks the list in order through
 * initApplicationByApplicationName and stops at the first failure, so later entries are skipped.
 * The single shared instance keeps a flag so that a pass in which every entry succeeded is not run
 * again.
 */
package com.alibaba.cloudgame.plugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CGAarLoader {

    private static CGAarLoader sCGAarLoader = new CGAarLoader();

    /**
     * Entries are initialised in insertion order, and a failure stops the walk at that entry.
     */
    private List<String> mPluginMap = new ArrayList<>();

    private volatile boolean mInited = false;

    private CGAarLoader() {
        mPluginMap.add("com.alibaba.cloudgame.crash.AcgCrashApplication");
        mPluginMap.add("com.alibaba.cloudgame.plugin.ACGGamingEgineSDKApplication");
        mPluginMap.add("com.alibaba.cloudgame.sdk.GameCorePluginApplication");
        mPluginMap.add("com.alibaba.cloudgame.plugin.EmasPluginApplication");
    }

    public static CGAarLoader instance() {
        return sCGAarLoader;
    }

    /**
     * Returns false on any failure: the class cannot be loaded, it cannot be instantiated (this
     * needs a public no-argument constructor), or attach or onCreate throws. Returns true only
     * after onCreate returns.
     */
    private boolean initApplicationByApplicationName(Context context, String applicationName) {
        LogUtil.d("Paas.Plugin", "XPlugin initApplication name=" + applicationName);
        Application app = null;
        try {
            Class<?> clazz = context.getClassLoader().loadClass(applicationName);
            if (clazz == null) {
                return false;
            }
            app = (Application) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("CGPlugin.Base", "can not load application class, e=" + e.getMessage());
            return false;
        }
        if (app != null) {
            try {
                // attachBaseContext is protected on ContextWrapper, so it is reached by reflection
                // and made accessible. It runs before onCreate so the instance already has a base
                // context when onCreate uses it.
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(app, context);
                Method create = Application.class.getDeclaredMethod("onCreate");
                create.invoke(app);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("CGPlugin.Base", applicationName + "init application error: " + Log.getStackTraceString(e));
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * call Application Oncreate
     */
    public void initApplication(Context context) {
        if (mInited) {
            return;
        }
        // mInited ends true only when every entry succeeded. A failure leaves it false, so a later
        // call starts again from the first entry and re-creates entries that had already
        // succeeded.
        for (String name : mPluginMap) {
            if (!initApplicationByApplicationName(context, name)) {
                mInited = false;
                break;
            }
            mInited = true;
        }

    }

}
