/*
 * Manages one shared native network cache for preloading media URLs. The constructor loads the
 * native libraries on first use, works out the cache folders and size limits, hands them to native
 * init, then registers a weak reference to itself so native code can call back. preloadUrl starts
 * a native preload. Native results come in through postEventFromNative, which posts them to
 * EventHandler on the main looper, and EventHandler then calls the stored listener. release clears
 * the singleton and frees the native side, so the next getInstance builds a fresh object.
 */
package com.alipay.uplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.player.util.LocalPathProxy;
import com.alipay.player.util.Logger;
import com.alipay.player.util.OrangeConfigProxy;
import com.alipay.player.util.SysLoadLibsUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class NetCacheSource {
    private static final String TAG = "NetCacheSource";
    /**
     * Set only through getInstance and cleared by release.
     */
    private static volatile NetCacheSource netcachesource;
    /**
     * Message codes that native code passes as "what" to postEventFromNative.
     */
    private static final int MSG_PRELOAD_SUCCESS = 3001;
    private static final int MSG_PRELOAD_FAIL = 3002;
    private Handler eventHandler;
    /**
     * Static, so the native libraries are loaded at most once per process, even across release and
     * re-creation.
     */
    public static boolean isloaded;
    /**
     * Holds only the latest URL, so both callbacks report the most recently requested URL.
     */
    private String mPreloadUrl;
    private WeakReference<OnPreLoadDoneListener> mPreloadListener;

    WeakReference<NetCacheSource> wk;

    /**
     * Written by native code; postEventFromNative drops events while both context fields are 0.
     */
    private int mNativeContext = 0; //cache native self context pointer, only use in native with int
    private long mNativeContextArm64 = 0; //cache native self context pointer 64bits OS

    public static synchronized NetCacheSource getInstance() {
        if (netcachesource == null) {
            netcachesource = new NetCacheSource();
        }
        return netcachesource;
    }

    public NetCacheSource() {
        // The flag is set before loading, so a later instance never retries the loads.
        if (!isloaded) {
            isloaded = true;
            SysLoadLibsUtil.loadLibrary("openssl");
            SysLoadLibsUtil.loadLibrary("antplayer-2.0");
            SysLoadLibsUtil.loadLibrary("antplayerinf-2.0");
        }
        Looper looper;
        if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(looper);
        }

        Logger.d(TAG, "NetCacheSource construct");

        // All four cache arguments are computed before native init; the two path getters also
        // create their folders.
        native_preload_init(getLocalCachePath(), getLocalCacheSize(), getPreloadCachePath(), getPreloadCacheSize());
        // Native code holds only this weak reference, so callbacks after the object is collected
        // are ignored in postEventFromNative.
        wk = new WeakReference<NetCacheSource>(this);
        native_preload_setup(wk);
    }

    public native void native_preload_setup(Object nativeSelfBrwRef);

    public void preloadUrl(String url, OnPreLoadDoneListener listener) {
        Logger.d(TAG, "preloadUrl, url=" + url);
        if (!TextUtils.isEmpty(url)) {
            mPreloadUrl = url;
            // A negative return is treated as an immediate failure; otherwise the outcome arrives
            // later as a native event.
            int ret = preloadNetCacheSource(url);
            Logger.d(TAG, "preloadUrl, call preloadNetCacheSource return=" + ret);
            if (listener != null) {
                // The listener is weakly held, so it gets no callback once nothing else references
                // it.
                mPreloadListener = new WeakReference<OnPreLoadDoneListener>(listener);
                if (ret < 0) {
                    // This failure is reported right away on the caller's thread, not through the
                    // handler.
                    listener.onPreloadFail(mPreloadUrl);
                }
            }
        }
    }

    public void release() {
        Logger.d(TAG, "netcache release");
        netcachesource = null;
        preloadNetCacheSourceRelease();
    }

    public static native void native_preload_init(String cacheDir, long manual_storage_max,
                                                               String preloadDir, long innerStorageValue);

    public native int preloadNetCacheSource(String url);

    public native void preloadNetCacheSourceRelease();

    public static native void cleanCache();

    public static native int addPreloadTask(String url, long size);

    public static void postEventFromNative(Object weakThiz, int what,
                                           int arg1, int arg2, Object obj) {
        NetCacheSource mp = (NetCacheSource)((WeakReference)weakThiz).get();
        Logger.d(TAG, "postEventFromNative, mp=" + mp + ", what=" + what + ", arg1=" + arg1 + ", arg2=" + arg2 + ", obj=" + obj);
        // Ignores events for a collected object or one whose native context was never set or was
        // cleared.
        if (mp == null || (mp.mNativeContext == 0 && mp.mNativeContextArm64 == 0)) {
            Logger.d(TAG, "postEventFromNative  mp == null|| mp.mNativeContext == 0");
            return;
        }

        Handler handler = mp.eventHandler;
        if (handler != null) {
            Message m = handler.obtainMessage(what, arg1, arg2, obj);
            mp.eventHandler.sendMessage(m);
        } else {
            Logger.d(TAG, "postEventFromNative  mp.eventHandler == null");
        }
    }

    public static String getLocalCachePath() {
        String path = getCacheRootDir();

        // With an empty root this returns "", so getPreloadCachePath yields just "preload/".
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        try {
            Logger.d(TAG, "getLocalCachePath, path=" + path);
            path += "/alipay/mediaop/cache/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Logger.d(TAG, "initPlayer().Exception");
            e.printStackTrace();
        }

        Logger.d(TAG, "getLocalCachePath, path=" + path);
        return path;
    }

    private static String getCacheRootDir() {
        return LocalPathProxy.getInstance().getLocalStoragePath();
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PRELOAD_SUCCESS:
                    Logger.d(TAG, "handleMessage, MSG_PRELOAD_SUCCESS, arg1=" + msg.arg1 + ", arg2=" + msg.arg2);
                    // Checks the weak reference first because the listener may already be
                    // collected.
                    if (mPreloadListener != null && mPreloadListener.get() != null) {
                        mPreloadListener.get().onPreloadSuccess(mPreloadUrl);
                    }
                    break;
                case MSG_PRELOAD_FAIL:
                    Logger.d(TAG, "handleMessage, MSG_PRELOAD_FAIL, arg1=" + msg.arg1 + ", arg2=" + msg.arg2);
                    if (mPreloadListener != null && mPreloadListener.get() != null) {
                        mPreloadListener.get().onPreloadFail(mPreloadUrl);
                    }
                    break;
                default:
                    Logger.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    public static String getPreloadCachePath() {
        String path = getLocalCachePath() + "preload/";

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Logger.d(TAG, e);
        }

        return path;
    }

    public static long getLocalCacheSize() {
        return internalGetCacheSize(0.02F, "netcache_disksize", "");
    }

    public static long getPreloadCacheSize() {
        return internalGetCacheSize(0.02F, "netcache_preload_disksize", "");
    }

    private static long internalGetCacheSize(float maxRatio, String orangeKey, String defaultValue) {
        // The ratio is 2% of local storage, divided by 1024 twice; for example, 10485760000 gives
        // 209715200, then 200.
        long diskCacheSize = (long)(maxRatio * LocalPathProxy.getInstance().getLocalStorageSize() / 1024 / 1024);
        // Small storage rounds down to 0, which falls back to 128.
        if(diskCacheSize <= 0) {
            diskCacheSize = 128L;
        }

        if (!TextUtils.isEmpty(orangeKey)) {
            // The configured value may only lower the limit: with a base of 200, "150" gives 150,
            // "300" keeps 200, and a non-numeric value is logged and keeps 200.
            String sizeStr = OrangeConfigProxy.getInstance().getConfig("player_new_core", orangeKey, defaultValue);
            if (!TextUtils.isEmpty(sizeStr)) {
                try {
                    long tmp = Long.parseLong(sizeStr);
                    if (tmp < diskCacheSize) { // 不能配置超过容量，否则用容量作为保护
                        diskCacheSize = tmp;
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, e);
                }
            }
        }

        Logger.d(TAG, "internalGetCacheSize, key=" + orangeKey + ", diskCacheSize=" + diskCacheSize);
        return diskCacheSize;
    }
}
