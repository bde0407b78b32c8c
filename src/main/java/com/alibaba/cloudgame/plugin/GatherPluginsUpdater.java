/*
 * Runs at most one update pass at a time for a plugin zip and remembers, in private preferences,
 * the last zip version it fetched. init loads that version and must run before startUpdate,
 * because the download callback writes through the preferences that init opens. A pass flows from
 * startUpdate to the requester callback, then to onConfig, then to the downloader callback. Every
 * terminal path goes through finish, which clears the running flag and reports the step; the
 * DOWNLOADING report alone leaves the pass running. The game-side hooks only read the state of the
 * current pass or add to its log.
 */
package com.alibaba.cloudgame.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.updater.UpdateStep;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import download.DownloadHelper;
import filter.PluginsUpdate;
import loader.Downloader;
import loader.LoaderRegistry;
import loader.LoaderResponse;
import loader.Requester;
import model.InstallResult;

/**
 * The update pass for the cloud-game plugins as one zip. It asks the update config (a setting:
 * system property "cloudgame.plugin.update.url", this machine by default) through the loader's
 * requester: {"version", "zipUrl", "md5", "blacklist": [device models]}. A version other than the
 * one recorded is downloaded (the pass waits meanwhile) and then recorded; every pass ends with
 * one step to the listener. The zip is used from the next start.
 */
public class GatherPluginsUpdater {
    private static final String TAG = "GatherPluginsUpdater";
    private static final String PREFS = "cg_gather_plugins";
    private static final String KEY_VERSION = "plugin_version";

    public interface DownloadHandler {
        void firstFrameWhenDownloading(JSONObject update);

        void onFinishDownload(boolean success, String msg, JSONObject update);
    }

    public interface HttpRequestHandler {
        void onOssTrafficReport(JSONObject params, String configUrl, long duration);
    }

    public interface OnCheckFailurePluginListener {
        void onCheck(boolean handleByOutside, String rid, String currentMessage);
    }

    private final Context mContext;
    private final DownloadHelper mDownloadHelper;
    private final DownloadHandler mDownloadHandler;
    private final HttpRequestHandler mHttpRequestHandler;
    private final PluginsUpdate.Listener mListener;
    private SharedPreferences mPrefs;
    /**
     * This stays empty until init reads the stored value, so before init any non-empty config
     * version counts as new.
     */
    private volatile String mPluginVersion = "";
    /**
     * This is true from startUpdate until finish; while it is set, further startUpdate calls
     * return without reporting any step.
     */
    private volatile boolean mRunning;
    private volatile boolean mDownloading;
    private volatile JSONObject mUpdate;
    /**
     * A fresh UUID is made for each pass, sent with every step and handed to checkFailure
     * listeners, so their reports can be matched to the pass.
     */
    private volatile String mRid = "";
    private long mStart;
    /**
     * This holds the trail of one pass and is cleared when the pass starts; a successful download
     * builds request;config;DOWNLOADING;UPDATE_SUCCESS; and a failed request builds
     * request;REQUEST_ERROR;.
     */
    private final StringBuilder mLog = new StringBuilder();

    public GatherPluginsUpdater(Context context, DownloadHelper downloadHelper, DownloadHandler downloadHandler,
                                HttpRequestHandler httpRequestHandler, PluginsUpdate.Listener listener) {
        mContext = context;
        mDownloadHelper = downloadHelper;
        mDownloadHandler = downloadHandler;
        mHttpRequestHandler = httpRequestHandler;
        mListener = listener;
    }

    public void init() {
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mPluginVersion = mPrefs.getString(KEY_VERSION, "");
    }

    public String getPluginVersion() {
        return mPluginVersion;
    }

    public synchronized void startUpdate() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStart = System.currentTimeMillis();
        mRid = UUID.randomUUID().toString();
        mLog.setLength(0);
        mLog.append("request;");
        final String configUrl = System.getProperty("cloudgame.plugin.update.url", "http://127.0.0.1/cloudgame/plugin-update.json");
        Requester requester = LoaderRegistry.getRequester();
        // Without a registered requester, the pass ends at once as CONFIG_ERROR.
        if (requester == null) {
            finish(UpdateStep.CONFIG_ERROR, "no requester");
            return;
        }
        requester.load(configUrl, new HashMap<>(), new Requester.Callback() {
            @Override
            public void onResponse(LoaderResponse response) {
                JSONObject update;
                try {
                    update = JSON.parseObject(response.readString());
                } catch (Exception e) {
                    finish(UpdateStep.CONFIG_ERROR, String.valueOf(e.getMessage()));
                    return;
                }
                // A null parse result becomes an empty object, which has no version and so ends
                // the pass as NO_UPDATE.
                onConfig(update == null ? new JSONObject() : update, configUrl);
            }

            @Override
            public void onFailure(int code, String message) {
                finish(UpdateStep.REQUEST_ERROR, code + ": " + message);
            }
        });
    }

    private void onConfig(final JSONObject update, final String configUrl) {
        mLog.append("config;");
        JSONArray blacklist = update.getJSONArray("blacklist");
        // Blacklist entries must equal Build.MODEL exactly, since contains compares whole strings.
        if (blacklist != null && blacklist.contains(Build.MODEL)) {
            finish(UpdateStep.BLACKLIST, Build.MODEL);
            return;
        }
        final String version = update.getString("version");
        final String zipUrl = update.getString("zipUrl");
        // Example: recorded version 3 and config version 3 end as NO_UPDATE with the message
        // plugin version 3, while config version 4 with a zipUrl goes on to download.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(zipUrl) || version.equals(mPluginVersion)) {
            finish(UpdateStep.NO_UPDATE, "plugin version " + mPluginVersion);
            return;
        }
        // These are set before the download starts so that onGameEvent can see the update and the
        // downloading flag while the zip is on its way.
        mUpdate = update;
        mDownloading = true;
        report(UpdateStep.DOWNLOADING, "download " + version);
        File dir = mContext.getDir("cg_plugin_update", Context.MODE_PRIVATE);
        final long downloadStart = System.currentTimeMillis();
        // For version 4 the zip is saved as plugins-4.zip in the app's private cg_plugin_update
        // directory, and the config's md5 goes to the helper as its last argument.
        mDownloadHelper.download(zipUrl, dir.getAbsolutePath(), "plugins-" + version + ".zip", new Downloader.Callback() {
            @Override
            public void onDownloaded(File file) {
                mDownloading = false;
                // The version is recorded in memory and in preferences before the handlers run, so
                // any later pass treats it as current.
                mPluginVersion = version;
                mPrefs.edit().putString(KEY_VERSION, version).apply();
                JSONObject params = new JSONObject();
                params.put("size", file.length());
                // The traffic report carries the file size and the time since the download began,
                // not since the pass began.
                mHttpRequestHandler.onOssTrafficReport(params, configUrl, System.currentTimeMillis() - downloadStart);
                mDownloadHandler.onFinishDownload(true, "ok", update);
                finish(UpdateStep.UPDATE_SUCCESS, version);
            }

            @Override
            public void onDownloadFailed(int code, String message) {
                mDownloading = false;
                mDownloadHandler.onFinishDownload(false, code + ": " + message, update);
                finish(UpdateStep.DOWNLOAD_ERROR, code + ": " + message);
            }
        }, update.getString("md5"));
    }

    /**
     * Every step, DOWNLOADING included, reaches the listener with the total milliseconds since
     * startUpdate and the pass id.
     */
    private void report(UpdateStep step, String msg) {
        mLog.append(step.name()).append(';');
        JSONObject duration = new JSONObject();
        duration.put("total", System.currentTimeMillis() - mStart);
        duration.put("rid", mRid);
        LogUtil.i(TAG, "step " + step + ": " + msg);
        mListener.onUpdatePluginsComplete(step, msg, duration, mLog.toString());
    }

    /**
     * mRunning is cleared before the report, so a listener may start the next pass from inside its
     * callback.
     */
    private void finish(UpdateStep step, String msg) {
        mRunning = false;
        report(step, msg);
    }

    /** Install failures are left to the plugin manager's own retry (handled outside the updater). */
    public void checkFailure(InstallResult result, OnCheckFailurePluginListener listener) {
        listener.onCheck(true, mRid, String.valueOf(result));
    }

    public void onGamePrepared() {
        mLog.append("prepared;");
    }

    /** The game's first frame (201010) while a zip is still coming is told to the download handler. */
    public void onGameEvent(String id, String method, String resultCode, Object data, String message) {
        JSONObject update = mUpdate;
        // mUpdate is read once into a local, so the null check and the handler call see the same
        // object.
        if ("201010".equals(resultCode) && mDownloading && update != null) {
            mDownloadHandler.firstFrameWhenDownloading(update);
        }
    }
}
