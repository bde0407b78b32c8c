/*
 * Serves as the base of the content loaders. As a Handler bound to the main looper, it receives
 * each message that any thread posts with obtainMessage(...).sendToTarget() in handleMessage on
 * the main thread. There msg.obj is cast by message number and passed to whichever of the three
 * callbacks from setCallbacks is non-null. downloadPackage takes one record through a download
 * listener, a background unzip and a state save, posting 3, then 4s, then 6, 8 and 7 (or 5 on
 * failure). The load, getRecord and saveRecord methods here do no more than answer with the
 * unavailable error or null, or do nothing.
 */
package com.netease.insightar.core.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.ai.aifiledownloaderutils.AiFileDownloadListener;
import com.netease.insightar.R;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.base.util.thread.ExecutorPools;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.loader.model.response.AlgoPackageBatch;
import com.netease.insightar.core.storage.database.AlgoStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads one kind of content of the AR service and keeps its records. Work runs off the main thread;
 * its outcome comes back as messages (1 network error, 2 result, 3 download start, 4 progress,
 * 5 download error, 6 download done, 7 unzip end, 8 unzip start, 9 download paused) handed to the
 * callbacks on the main thread.
 * A loader of a level without a service of its own answers a load with a network error.
 */
public class BaseLoader<T> extends Handler {
    /**
     * Error code -1 goes with UNAVAILABLE wherever the base refuses work: in load, in failDownload
     * and in the offline branch of authorize.
     */
    public static final int ERROR_UNAVAILABLE = -1;
    protected static final String UNAVAILABLE = "ar service unavailable";

    protected final Context context;
    /**
     * The process-wide configuration singleton, read at each call, so a change to the offline
     * flag, app key or secret counts from the next authorize or save on.
     */
    protected final ArConfig ConfigProvider = ArConfig.getInstance();
    protected OnArInsightNetworkDataObtainCallback dataCallback;
    protected AbsArInsightDownloadAndDecompress downloadCallback;
    protected AbsArInsightDownloadAndDecompress unzipCallback;
    /**
     * A synchronized list, so adding a batch from any thread does not clash with the removal in
     * handleMessage on the main thread.
     */
    private final List<AlgoPackageBatch> runningBatches = Collections.synchronizedList(new ArrayList<>());

    public BaseLoader(Context context) {
        // Binding to the main looper is what puts every callback below on the main thread,
        // whichever thread posted the message.
        super(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Any of the three may be null; handleMessage then drops the messages meant for it. The fields
     * are plain, so set them before starting a load or a download.
     */
    public void setCallbacks(OnArInsightNetworkDataObtainCallback dataCallback,
                             AbsArInsightDownloadAndDecompress downloadCallback,
                             AbsArInsightDownloadAndDecompress unzipCallback) {
        this.dataCallback = dataCallback;
        this.downloadCallback = downloadCallback;
        this.unzipCallback = unzipCallback;
    }

    public void load() {
        // The cast selects load(String); a bare null would be ambiguous between load(String) and
        // load(String...).
        load((String) null);
    }

    public void load(String id) {
        // Wraps the id, so load() arrives at the varargs overload as an array holding one null
        // element, not as an empty array.
        load(new String[]{id});
    }

    public void load(String... ids) {
        // Answers every load, whatever the ids, with the unavailable error, called directly on the
        // calling thread rather than through a message.
        if (dataCallback != null) {
            dataCallback.onNetworkDataError(ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }

    /** Tells the download callback that the download of a resource cannot start. */
    protected void failDownload(String resId) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadError(resId, ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }

    /** The stored record of an id, or null; the answer comes on a worker thread. */
    public void getRecordAsync(String id, ResultCallback<T> callback) {
        callback.onResult(null);
    }

    /**
     * With no store in the base, every id reads as having no record.
     */
    public AlgoRecord getRecord(String id) {
        return null;
    }

    /**
     * Empty in the base. onDownloadError and the download listener call it after each state
     * change, so a record's state reaches storage only through an override of this method.
     */
    protected void saveRecord(AlgoRecord record, boolean update) {
    }

    /** Stores a record under the app's key: update writes the whole record, else only its local state. */
    protected void saveToStorage(AlgoStorage storage, AlgoRecord record, boolean update) {
        // A missing store or record is skipped with no error reported.
        if (storage == null || record == null) {
            return;
        }
        // With update true, the whole row is replaced or created. With false, only the set
        // local-state columns of an existing row change, so a record that was never saved in full
        // is not written at all.
        if (update) {
            storage.save(record, ConfigProvider.getUserKey());
        } else {
            storage.updateState(record, ConfigProvider.getUserKey());
        }
    }

    /** Requests to the AR service are signed with the app key and secret; without them nothing is sent. */
    protected void authorize(ActionCallback callback) {
        // Offline is checked first, so an offline config reports -1 even when the key and secret
        // are missing as well.
        if (ConfigProvider.isOffline()) {
            callback.onFailure(ERROR_UNAVAILABLE, UNAVAILABLE);
        } else if (ConfigProvider.getAppKey() == null || ConfigProvider.getAppSecret() == null) {
            // -102 when either the key or the secret is null.
            callback.onFailure(-102, "app key or secret not set");
        } else {
            callback.onSuccess();
        }
    }

    protected String getRootDir() {
        // The trailing separator lets callers append a file or folder name directly.
        return FileUtils2.getRootDir(context) + File.separator;
    }

    protected void unzip(String zipPath, String targetDir) throws IOException {
        FileUtils2.unzip(zipPath, targetDir);
    }

    /** A batch download that has started; it is let go when it fails. */
    protected void registerBatch(AlgoPackageBatch batch) {
        // The batch stays in the list until a message 5 carrying it reaches handleMessage; nothing
        // else here removes it.
        runningBatches.add(batch);
    }

    /** A record whose files are already on the device: reported as unzipped at its local path. */
    protected void onRecordReady(AlgoRecord record) {
        // Posts message 7 with the stored local path, so unZipEnd sees the same outcome as after a
        // fresh unzip, with no unZipStart before it.
        obtainMessage(7, new SuccessMessage(record.getId(), record.getLocalPath(), null)).sendToTarget();
    }

    /**
     * Marks the record failed (status 4), saves only its local state and posts message 5 with the
     * text of messageRes. It is safe to call from the listener or from the unzip worker, because
     * only the message reaches the callbacks.
     */
    protected void onDownloadError(AlgoRecord record, int messageRes, int errorCode) {
        record.setStatus(4);
        saveRecord(record, false);
        DownloadMessage message = new DownloadMessage(record.getId());
        message.errorMessage = context.getString(messageRes);
        message.errorCode = errorCode;
        obtainMessage(5, message).sendToTarget();
    }

    /** Downloads one record's zip into dir, unzips it next to the zip and stores where it lies. */
    protected void downloadPackage(final AlgoRecord record, final String id, String url, final String dir) {
        // The zip is looked for at dir plus the file name that FileUtils2 takes from the URL, the
        // place where startDownload below was told to download into.
        final String zipPath = dir + File.separator + FileUtils2.getFileName(url);
        final AiDownloadManager manager = AiDownloadManager.getImpl();
        // The listener is registered under id before startDownload, so it sees the task's events
        // from the start. It is removed on completion, cancel or error, and stays registered after
        // a pause.
        manager.addDownloadListener(id, new AiFileDownloadListener() {
            @Override
            public void completed(String taskId) {
                manager.removeDownloadListener(taskId, this);
                // Status 5 and the zip path are set in memory only. They reach storage with the
                // saveRecord after the unzip, or with the failure state if the unzip throws.
                record.setStatus(5);
                record.setFilePath(zipPath);
                obtainMessage(6, new DownloadMessage(id, null)).sendToTarget();
                // The unzip runs on the db executor pool, away from the thread that reported
                // completion. Message 6 is already queued, so onDownloadSucc comes before
                // unZipStart.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        obtainMessage(8, new SuccessMessage(id, null)).sendToTarget();
                        // The target folder sits beside the zip. For example, if the zip name is
                        // pkg.zip and FileUtils2 strips it to pkg, the target is dir/pkg.
                        String target = dir + File.separator + FileUtils2.getNameWithoutExtension(FileUtils2.getFileName(zipPath));
                        try {
                            // Unzip status moves to 3 only after unzip returns. An unzip that
                            // throws leaves it at 2 with the local path unchanged, so isValid
                            // stays false.
                            record.setUnzipStatus(2);
                            unzip(zipPath, target);
                            record.setLocalPath(target);
                            record.setUnzipStatus(3);
                            // Saving after the path and unzip status are set writes status 5, both
                            // paths and unzip status 3 in one update.
                            saveRecord(record, false);
                            obtainMessage(7, new SuccessMessage(id, target, null)).sendToTarget();
                        } catch (IOException e) {
                            // -201 marks an unzip failure and -200 a download failure; both carry
                            // the same download_fail text.
                            onDownloadError(record, R.string.download_fail, -201);
                        }
                    }
                }, ExecutorPools.db);
            }

            @Override
            public void cancel(String taskId) {
                // A cancel posts nothing and leaves the record's status as it was.
                manager.removeDownloadListener(taskId, this);
            }

            @Override
            public void paused(String taskId) {
                // Status 3 is saved so a paused download can be seen in storage.
                record.setStatus(3);
                saveRecord(record, false);
                obtainMessage(9, new DownloadMessage(id, null)).sendToTarget();
            }

            @Override
            public void error(String taskId, int errorCode, String errorMsg) {
                manager.removeDownloadListener(taskId, this);
                onDownloadError(record, R.string.download_fail, -200);
            }

            @Override
            public void progress(String taskId, int progress) {
                // Progress is passed on as the manager reports it; nothing is saved per tick.
                obtainMessage(4, new DownloadMessage(id, progress, null)).sendToTarget();
            }
        });
        // Message 3 is queued before startDownload, ahead of any message the task's listener
        // posts, so onDownloadStart comes first.
        obtainMessage(3, new DownloadMessage(id, null)).sendToTarget();
        // One URL and one target folder per task, keyed by the same id the listener was added
        // under.
        manager.startDownload(id, Collections.singletonList(url), Collections.singletonList(dir));
    }

    @Override
    public void handleMessage(Message msg) {
        // Each number fixes the type of msg.obj: 1 ErrorMessage, 2 ResultMessage, 3/4/6/9
        // DownloadMessage, 7/8 SuccessMessage, and 5 either an AlgoPackageBatch or a
        // DownloadMessage. Another type under a number throws ClassCastException here on the main
        // thread.
        switch (msg.what) {
            case 1:
                if (dataCallback != null) {
                    ErrorMessage error = (ErrorMessage) msg.obj;
                    dataCallback.onNetworkDataError(error.errorCode, error.errorMessage);
                }
                break;
            case 2:
                if (dataCallback != null) {
                    dataCallback.onNetworkDataSucc(((ResultMessage) msg.obj).result);
                }
                break;
            case 3:
            case 4:
            case 6:
            case 9:
                if (downloadCallback != null) {
                    DownloadMessage m = (DownloadMessage) msg.obj;
                    if (msg.what == 3) {
                        downloadCallback.onDownloadStart(m.name);
                    } else if (msg.what == 4) {
                        downloadCallback.onDownloadProgress(m.name, m.progress);
                    } else if (msg.what == 6) {
                        downloadCallback.onDownloadSucc(m.name);
                    } else {
                        downloadCallback.onDownloadPause(m.name);
                    }
                }
                break;
            case 5:
                // A failed batch leaves runningBatches even when no callback is set, then reports
                // -200 for each of its packages under its id, which is the category.
                if (msg.obj instanceof AlgoPackageBatch) {
                    runningBatches.remove(msg.obj);
                    if (downloadCallback != null) {
                        for (AlgoRecord record : ((AlgoPackageBatch) msg.obj).getPackages()) {
                            downloadCallback.onDownloadError(record.getId(), -200, context.getString(R.string.download_fail));
                        }
                    }
                } else if (downloadCallback != null) {
                    DownloadMessage m = (DownloadMessage) msg.obj;
                    downloadCallback.onDownloadError(m.name, m.errorCode, m.errorMessage);
                }
                break;
            case 7:
            case 8:
                // Message 7 carries the unzipped or stored path; message 8 carries none.
                if (unzipCallback != null) {
                    SuccessMessage m = (SuccessMessage) msg.obj;
                    if (msg.what == 7) {
                        unzipCallback.unZipEnd(m.name, m.path);
                    } else {
                        unzipCallback.unZipStart(m.name);
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface ResultCallback<V> {
        void onResult(V result);
    }

    /**
     * authorize calls one of these two on the caller's thread before it returns.
     */
    public interface ActionCallback {
        void onSuccess();

        void onFailure(int errCode, String errMsg);
    }

    protected static class ErrorMessage {
        final int errorCode;
        final String errorMessage;
        final Object extra;

        public ErrorMessage(int errorCode, String errorMessage, Object extra) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.extra = extra;
        }
    }

    protected static class ResultMessage {
        final Object result;
        final Object extra;

        public ResultMessage(Object result, Object extra) {
            this.result = result;
            this.extra = extra;
        }
    }

    /**
     * errorMessage and errorCode are filled in after construction by onDownloadError for message
     * 5; progress is 0 except through the three-argument constructor.
     */
    protected static class DownloadMessage {
        final String name;
        final int progress;
        final Object extra;
        public String errorMessage;
        public int errorCode;

        public DownloadMessage(String name) {
            this(name, 0, null);
        }

        public DownloadMessage(String name, Object extra) {
            this(name, 0, extra);
        }

        public DownloadMessage(String name, int progress, Object extra) {
            this.name = name;
            this.progress = progress;
            this.extra = extra;
        }
    }

    protected static class SuccessMessage {
        final String name;
        final String path;
        final Object extra;

        public SuccessMessage(String name, Object extra) {
            this(name, null, extra);
        }

        public SuccessMessage(String name, String path, Object extra) {
            this.name = name;
            this.path = path;
            this.extra = extra;
        }
    }
}
