// Stand-in for the H5 container's helpers: provider registry access, app context, typed reads of params, threads.
package com.alipay.mobile.nebula.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ProviderManager;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class H5Utils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static volatile Context context;

    public static void setProvider(String name, Object provider) {
        H5ServiceImpl.getInstance().getProviderManager().setProvider(name, provider);
    }

    public static <T> T getProvider(String name) {
        H5ProviderManager manager = H5ServiceImpl.getInstance().getProviderManager();
        return manager.getProvider(name);
    }

    /** The application context: the one handed in by the host, else the running application. */
    @SuppressLint("PrivateApi")
    public static Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    context = (Context) app;
                }
            } catch (Exception ignored) {
            }
        }
        return context;
    }

    public static void setContext(Context value) {
        context = value == null ? null : value.getApplicationContext();
    }

    /** Services of the H5 container; the host's other services are not known here. */
    public static Object findServiceByInterface(String name) {
        if (H5Service.class.getName().equals(name)) {
            return H5ServiceImpl.getInstance();
        }
        return null;
    }

    public static void startExtActivity(Intent intent) {
        Context ctx = getContext();
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * The type argument is ignored in this stub: every task goes to one shared cached pool. The
     * container uses the type to pick which of its thread pools runs the task.
     */
    public static void runNotOnMain(String type, Runnable runnable) {
        WORKER.execute(runnable);
    }

    /** The stand-in runs every page in the app's own process. */
    public static boolean isInTinyProcess() {
        return false;
    }

    public static void handleTinyAppKeyEvent(String type, String message) {
        H5Log.d("H5Utils", type + ": " + message);
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, "");
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return parseInt((String) value, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(JSONObject json, String key, T defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
