/*
 * Reports app launch timing and memory figures as analytics events through MPLogger. start() runs
 * once: it stores the context and a launch timestamp in static fields, then subscribes to
 * page-finished local broadcasts and to enter-background app events. Each timecost is wall-clock
 * milliseconds since that timestamp, so start() must come before recordStage, endStage or
 * finishPage; until then the timestamp is zero and the figure is the raw epoch time. A home-page
 * load reports app_launch, tagged with whether it is the first such launch, and each move to the
 * background reports memory.
 */
package com.beldanex.fans.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldanex.fans.basic.device.DeviceScore;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventListener;
import com.beldanex.fans.basic.event.AppEventManager;
import com.mpaas.mas.adapter.api.MPLogger;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * APP 监测
 */
public class Monitor {
    /**
     * SharedPreferences file and key that remember whether a home-page launch has already been
     * reported.
     */
    private static final String SP_NAME = "Monitor";
    private static final String SP_KEY_FIRST_LAUNCH = "first_launch";

    private static Context contex;
    private static boolean hasStarted;
    /**
     * Wall-clock time of start() in milliseconds; zero until start() runs.
     */
    private static long launchTimestamp;

    public static void start(Context context) {
        // Later calls return here, so the first context passed is the one kept and the timestamp
        // is never reset.
        if (hasStarted) {
            return;
        }

        hasStarted = true;
        contex = context;

        markLaunchTimestamp();
        registerBroadcastReveiver();
    }

    public static Context getContex() {
        return contex;
    }

    /**
     * Stages of the launch that end on their own screen.
     */
    public enum Stage {
        ADS_PAGE,
        PAGE_LOAD,
        H5_ON_LOAD
    }

    /**
     * Set to turn launch monitoring off; the home page prefetch is then not started either.
     */
    public static boolean disabled;

    /**
     * Reports a launch stage as ended on the given page.
     */
    public static void recordStage(Stage stage, String page) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("page", page);
        endStage(stage, extra);
    }

    /**
     * Reports the launch as finished on the given page, with its time in milliseconds since
     * start().
     */
    public static void finishPage(String page) {
        Map<String, String> args = new HashMap<String, String>();
        long timecost = new Date().getTime() - launchTimestamp;
        args.put("page", page);
        args.put("timecost", Long.toString(timecost));
        MPLogger.event("app_launch_finish", "fensili", args);
        // The device score grades this launch time when the home tasks report it.
        DeviceScore.setLaunchTime(timecost);
    }

    /**
     * Reports a launch stage as ended, with its time in milliseconds since start().
     */
    public static void endStage(Stage stage, Map<String, String> extra) {
        // Extras are copied first, so the stage and timecost keys always overwrite same-named
        // extras; for example, an extra stage=x is replaced by stage.name().
        Map<String, String> args = new HashMap<String, String>();
        if (extra != null) {
            args.putAll(extra);
        }
        args.put("stage", stage.name());
        args.put("timecost", Long.toString(new Date().getTime() - launchTimestamp));
        MPLogger.event("app_launch_stage", "fensili", args);
    }

    private static void markLaunchTimestamp() {
        Date date = new Date();
        launchTimestamp = date.getTime();
    }

    private static void registerBroadcastReveiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContex());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing url extra gives null, which isHomePage rejects.
                String url = intent.getStringExtra("url");
                if (!isHomePage(url)) {
                    return;
                }

                Date date = new Date();
                long timecost = date.getTime() - launchTimestamp;
                Map<String, String> args = new HashMap<String, String>();
                args.put("timecost", Long.toString(timecost));
                args.put("url", url);
                // isFirstLaunch clears its flag on its first true answer, so only the first
                // home-page load after install is type 0; every later one, in this or a later run,
                // is type 1.
                args.put("type", isFirstLaunch() ? "0" : "1");

                MPLogger.event("app_launch", "fensili", args);
            }
        };
        manager.registerReceiver(receiver, new IntentFilter("NEBULANOTIFY_page_finished"));

        AppEventManager eventManager = AppEventManager.getInstance();
        AppEventListener listener = new AppEventListener() {
            @Override
            public void onAppEvent(AppEvent event) {
                logMemoryInfo(getContex());
            }
        };
        eventManager.addListener(AppEvent.Kind.enterBackground, listener);
    }

    private static boolean isFirstLaunch() {
        SharedPreferences sp = getContex().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        try {
            // Defaults to true when the key has never been written.
            boolean isFirst = sp.getBoolean(SP_KEY_FIRST_LAUNCH, true);
            if (isFirst) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(SP_KEY_FIRST_LAUNCH, false);
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // second call in the same process already reads false.
                editor.apply();
                return true;
            }
        } catch (Exception e) {
            // Any failure while reading or editing counts as not a first launch.
            return false;
        }

        return false;
    }

    private static void logMemoryInfo(Context context) {
        MemoryInfo mi = MemoryInfo.obtain(context);

        Map<String, String> args = new HashMap<String, String>();
        // Bytes are divided by 1024 twice and printed with two decimals in the US locale, so the
        // separator is always a dot; for example, 536870912 becomes "512.00".
        args.put("total", String.format(Locale.US, "%.2f", mi.getTotalMemory() * 1.0 / 1024 / 1024));
        // usage is the runtime heap size from MemoryInfo, not a device-wide figure.
        args.put("usage", String.format(Locale.US, "%.2f", mi.getCurrentMemory() * 1.0 / 1024 / 1024));
        args.put("available", String.format(Locale.US, "%.2f", mi.getAvailableMemory() * 1.0 / 1024 / 1024));

        MPLogger.event("app_memory", "fensili", args);
    }

    /**
     * Matches host and path case-insensitively and ignores scheme, query and fragment. A malformed
     * url is not the home page.
     */
    private static boolean isHomePage(String url) {
        if (url == null) {
            return false;
        }
        URI uri;
        try {
            // A url with a syntax error, such as one containing a space, throws here.
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // A relative url, or one with no authority, has a null host and never matches.
        String host = uri.getHost();
        String path = uri.getPath();
        if (host != null && path != null
                && host.equalsIgnoreCase("00000000.pages.example")
                && path.equalsIgnoreCase("/www/index.html")) {
            return true;
        }

        return false;
    }
}
