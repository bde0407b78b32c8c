// Stand-in for the InsightAR SDK's loader of events and their dynamic models (see BaseLoader). What
// is stored on the device is answered from the SDK's data folder.
package com.netease.insightar.core.loader.event;

import android.content.Context;

import androidx.core.util.Pair;

import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.callback.OnArInsightCheckLocalDataStatusCallback;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.loader.BaseLoader;

import java.io.File;

public class EventLoader extends BaseLoader {
    public EventLoader(Context context) {
        super(context);
    }

    private File eventDir(String eventId) {
        return new File(FileUtils2.getRootDir(context) + File.separator + ArConfig.getInstance().getAppId(), eventId);
    }

    public void checkEventStatus(String eventId, OnArInsightCheckLocalDataStatusCallback callback) {
        callback.onLocalDataStatus(eventDir(eventId).isDirectory());
    }

    public void checkModelStatus(String eventId, String modelName, OnArInsightCheckLocalDataStatusCallback callback) {
        callback.onLocalDataStatus(new File(eventDir(eventId), modelName).exists());
    }

    public void loadModels(String eventId) {
        load(eventId);
    }

    public void checkUpdate(String eventId) {
        load(eventId);
    }

    public void downloadModel(String eventId, String modelName) {
        failDownload(modelName);
    }

    /** No record of the event is kept here; its files are removed by the caller. */
    public void delete(String eventId) {
    }

    /** No model record is kept here, so there are no model paths to remove. */
    public Pair<String, String> removeModel(String eventId, String modelName) {
        return null;
    }
}
