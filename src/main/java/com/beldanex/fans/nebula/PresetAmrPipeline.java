/*
 * Loads the preset offline H5 packages once and lets other threads block, up to a timeout, until
 * the packages and the UC core report ready. run() hands the package list from BuildConfig to
 * MPNebula, then sets the package flag, stores it in config storage and wakes every thread waiting
 * on AmrLoadWaiter.class. The UC flag is set only through the "h5_action_uc_init_finish" local
 * broadcast registered by registerUcInitEvent(). Each waiter reads its static volatile flag
 * without a lock and waits on its own class monitor only while the flag is false. AmrLoadWaiter's
 * constructor seeds both flags from the stored value, so after one successful load a later launch
 * never waits.
 */
package com.beldanex.fans.nebula;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.nebula.util.H5Utils;
import com.beldanex.fans.BuildConfig;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo;

import java.util.LinkedList;

/**
 * Loads the preset offline H5 packages and lets callers wait until the packages
 * and the UC core are ready.
 */
public class PresetAmrPipeline implements Runnable {

    /**
     * Written by run() and by the AmrLoadWaiter constructor; volatile so the unlocked reads in
     * waitOffline() and needWait() see a write made on the loading thread.
     */
    private static volatile boolean sAmrLoadSuccess = false;
    private static volatile boolean sUCLoadSuccess = false;


    /**
     * waitOffline() returns on notify, on timeout, or on an interrupt that is swallowed, so a
     * return does not prove the core is ready; check needWait() again if that matters.
     */
    public static class UCCoreLoadWaiter {

        public void waitOffline(long timeoutMillis) {
            if (sUCLoadSuccess) {
                if (BaseUtil.isDebug) {
                    Log.e(S_APP_LOAD_FIRST_LOAD, "UC so load success");
                }
                return;
            }
            if (BaseUtil.isDebug) {
                Log.e(S_APP_LOAD_FIRST_LOAD, "Uc so wait load");
            }
            // The flag is checked again under the lock, so a makeSuccess() call before wait() is
            // not missed.
            synchronized (UCCoreLoadWaiter.class) {
                try {
                    // Object.wait(0) has no time limit, so a timeoutMillis of 0 blocks until
                    // makeSuccess() notifies.
                    if (!sUCLoadSuccess) UCCoreLoadWaiter.class.wait(timeoutMillis);
                } catch (Throwable ignored) {
                }
            }
        }

        public boolean needWait() {
            return !sUCLoadSuccess;
        }

        /**
         * The flag is set before the lock is taken. A waiter that checks under the lock either
         * sees true or is already waiting, and this notifyAll() wakes it.
         */
        public void makeSuccess() {
            sUCLoadSuccess = true;
            synchronized (UCCoreLoadWaiter.class) {
                try {
                    UCCoreLoadWaiter.class.notifyAll();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * The holder class creates the shared UC waiter the first time S_UC_CORE_LOAD_WAITER is read.
     */
    public static final class S_UC_LOAD_HOLDER {
        public static UCCoreLoadWaiter S_UC_CORE_LOAD_WAITER = new UCCoreLoadWaiter();
    }

    /**
     * Returns without registering if H5Flag.ucReady is already set or the UC flag is true.
     * Otherwise the receiver calls makeSuccess() when the broadcast arrives.
     */
    public static void registerUcInitEvent() {
        if (H5Flag.ucReady) {
            return;
        }
        if (S_UC_LOAD_HOLDER.S_UC_CORE_LOAD_WAITER.needWait()) {
            LocalBroadcastManager.getInstance(H5Utils.getContext()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    S_UC_LOAD_HOLDER.S_UC_CORE_LOAD_WAITER.makeSuccess();
                }
            }, new IntentFilter("h5_action_uc_init_finish"));
        }
    }


    public static class AmrLoadWaiter {

        /**
         * If the config service is null, sAmrLoadSuccess keeps its current value, and the UC flag
         * is still copied from it.
         */
        public AmrLoadWaiter() {
            ConfigStorageInterface configStorage = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class);
            if (configStorage != null) {
                sAmrLoadSuccess = configStorage.getConfig(S_APP_LOAD_FIRST_LOAD, false, Boolean.class);
            }
            // the UC state starts out as the stored package load state
            sUCLoadSuccess = sAmrLoadSuccess;
        }

        public void waitOffline(long timeoutMillis) {
            if (sAmrLoadSuccess) {
                if (BaseUtil.isDebug) {
                    Log.e(S_APP_LOAD_FIRST_LOAD, "Amr load success");
                }
                return;
            }
            if (BaseUtil.isDebug) {
                Log.e(S_APP_LOAD_FIRST_LOAD, "Amr wait load");
            }
            // run() sends the matching notifyAll() on this same monitor.
            synchronized (AmrLoadWaiter.class) {
                try {
                    if (!sAmrLoadSuccess) AmrLoadWaiter.class.wait(timeoutMillis);
                } catch (Throwable ignored) {
                }
            }
        }

        public boolean needWait() {
            return !sAmrLoadSuccess;
        }
    }

    /**
     * The first read of S_AMR_LOAD_WAITER builds the waiter, so the stored flag is read at that
     * moment and never again.
     */
    public static final class S_AMR_LOAD_HOLDER {
        public static AmrLoadWaiter S_AMR_LOAD_WAITER = new AmrLoadWaiter();
    }


    @Override
    public void run() {
        // A null or empty package list reaches MPNebula as a null array.
        MPNebula.loadOfflineNebula("h5_json.json", getMPNebulaOfflineInfo(BuildConfig.H5_PACKAGE_NAME));
        // The flag is set before notifyAll(), so a woken waiter, or one that arrives later, sees
        // true.
        sAmrLoadSuccess = true;
        // Storing the flag lets the next launch's AmrLoadWaiter start with both flags true.
        MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_APP_LOAD_FIRST_LOAD, true, Boolean.class);
        //notifyAll
        synchronized (AmrLoadWaiter.class) {
            try {
                AmrLoadWaiter.class.notifyAll();
            } catch (Throwable ignored) {
            }
        }
        Util.setMainPackageVersion(BaseUtil.getBaseContext());
    }

    /**
     * Each name must be an 8-character app id, a '-', a version, then a '.'-suffix. For
     * "68687967-2.0.1.pkg" this gives appId "68687967" and version "2.0.1". A name shorter than 9
     * characters, or with no '.' after the hyphen, throws StringIndexOutOfBoundsException.
     */
    private MPNebulaOfflineInfo[] getMPNebulaOfflineInfo(String[] packageNames) {
        if (packageNames == null || packageNames.length == 0) {
            return null;
        }
        LinkedList offlineInfo = new LinkedList();
        for (String packageName : packageNames) {
            String appId = packageName.substring(0, "68687967".length());
            String version = packageName.substring("68687967-".length(), packageName.lastIndexOf('.'));
            offlineInfo.add(new MPNebulaOfflineInfo(packageName, appId, version));
        }
        return (MPNebulaOfflineInfo[]) offlineInfo.toArray(new MPNebulaOfflineInfo[offlineInfo.size()]);
    }


    /**
     * Serves as both the config-storage key and the log tag.
     */
    public static final String S_APP_LOAD_FIRST_LOAD = "appLoadFirstLoad";

}
