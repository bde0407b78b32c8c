/*
 * Uploads one file on a background TaskRunner and reports each phase and the final outcome to a
 * ResultReporter. start() sets RUNNING and runs doUpload, which fetches the upload params, builds
 * an UploadTask and runs its init, upload and complete steps, then stores the file id. When the
 * runner finishes, onComplete sorts the exception into a report code, sets COMPLETED, records the
 * error and calls the complete listeners. cancel() and doUpload share the instance lock around
 * uploadTask. The main-thread handler copies the task's upload result into the reporter.
 */
package com.beldanex.fans.foundation.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import mediaupload.ResultReporter;
import mediaupload.UploadParams;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.common.rpc.RpcException;
import com.beldanex.fans.util.TaskRunner;

import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAssetUploader {
    public static ChangeQuickRedirect 支Asm;

    public enum State {
        RUNNING,
        SUSPENDED,
        CANCELING,
        COMPLETED;

        public static ChangeQuickRedirect 支Asm;
    }

    public final ResultReporter resultReporter = new ResultReporter();

    public interface CompleteListener {
        void onFinished(MediaAssetUploader uploader);
    }

    public interface ProgressListener {
        void update(int progress);
    }

    /**
     * Starts as SUSPENDED. start() skips only a RUNNING uploader, so one that is COMPLETED or
     * CANCELING can be started again.
     */
    public State state;

    public final String filePath;
    public UploadParams uploadParams;
    public UploadTask uploadTask;
    public String fileId;
    public Exception error;
    /**
     * Listeners are called in the order they were added, after state and error have been set.
     */
    public List<CompleteListener> completeListeners = new ArrayList<>();
    public ProgressListener progressListener;
    public final Logger logger = LogManager.getLogger("MediaAssetUploader");

    public MediaAssetUploader(String filePath) {
        this.filePath = filePath;
        state = State.SUSPENDED;
    }

    public String getFileId() {
        return fileId;
    }

    public Exception getError() {
        return error;
    }

    public String getFilePath() {
        return filePath;
    }

    public State getState() {
        return state;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void addCompleteListener(CompleteListener listener) {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{listener}, this, 支Asm,
                    false, "7133", new Class[]{CompleteListener.class}, Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        completeListeners.add(listener);
    }


    public void cancel() {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this,
                    支Asm,
                    false, "7132", new Class[0], Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        logger.info("<<cancel>>");
        // The state changes before the lock is taken, so a reader sees CANCELING even while the
        // lock is held elsewhere.
        state = State.CANCELING;
        synchronized (this) {
            // If doUpload has not yet created the task, or has already cleared it, only the state
            // changes here; doUpload cancels a task it creates after this.
            if (uploadTask != null) {
                uploadTask.cancel();
            }
        }
    }

    public void start() {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this,
                    支Asm,
                    false, "7131", new Class[0], Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        if (state == State.RUNNING) {
            return;
        }
        state = State.RUNNING;

        TaskRunner taskRunner = new TaskRunner(null);
        // Registered before execute so that the runner's finish always reaches onComplete, with
        // null meaning success.
        taskRunner.setCompleteCallback(this::onComplete);
        logger.infof("<<start>>, path=%s", filePath);
        resultReporter.onStart(filePath);
        taskRunner.execute(this::doUpload);
    }


    private void onComplete(Exception e) {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{e}, this, 支Asm,
                    false, "7137", new Class[]{Exception.class}, Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        logger.infof("<<complete>>, error: (%s)",
                e == null ? "null" : e.getMessage());

        resultReporter.onFinish(e, fileId);

        // A null exception is reported as 0. Anything else is reported as 7010 with a detail: the
        // RPC code, the InternalServerException code (for example "1001" by default), or the
        // exception's simple class name, such as "FileDamageException".
        if (e == null) {
            resultReporter.report(0, null, null);
        } else if (e instanceof RpcException) {
            RpcException rpcException = (RpcException) e;
            int code = rpcException.getCode();
            String msg = rpcException.getMsg();

            resultReporter.report(7010, String.valueOf(code), msg);
        } else if (e instanceof InternalServerException) {
            int code = ((InternalServerException) e).code;
            String msg = e.getMessage();

            resultReporter.report(7010, String.valueOf(code), msg);
        } else {
            String simpleName = e.getClass().getSimpleName();
            String msg = e.getMessage();

            resultReporter.report(7010, simpleName, msg);
        }

        // State and error are set before the listeners run, so getState() and getError() already
        // show the outcome inside onFinished.
        state = State.COMPLETED;
        error = e;
        for (CompleteListener listener : completeListeners) {
            listener.onFinished(this);
        }
    }

    private void onProgress(int progress) {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{progress}, this, 支Asm,
                    false, "7136", new Class[]{int.class}, Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        logger.infof("progress: %d", progress);

        if (progressListener != null) {
            progressListener.update(progress);
        }
    }

    /**
     * Each phase is announced to resultReporter before it runs. An exception from any phase skips
     * the remaining ones, leaves fileId unset and uploadTask still set, and leaves this method.
     */
    private void doUpload() throws Exception {
        if (支Asm != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, 支Asm,
                    false, "7135", new Class[0], Void.TYPE);
            if (proxyResult.isSupported) {
                return;
            }
        }

        uploadParams = new UploadParams();

        uploadParams.setFilePath(filePath);

        logger.info("Upload params fetching ...");
        resultReporter.onFetchParams();
        // The params are fetched before the task exists, because the UploadTask is built from
        // them.
        uploadParams.fetch();

        synchronized (this) {
            // Created under the lock so that cancel() either sees no task or a fully built one.
            uploadTask = new UploadTask(new File(filePath), uploadParams);
            if (state == State.CANCELING) {
                uploadTask.cancel();
            }
        }

        // Lets the task post messages that handleMessage reads on the main thread.
        uploadTask.setHandler(handler);

        uploadTask.setProgressListener(this::onProgress);

        logger.info("Initializing ...");
        resultReporter.onInit();
        uploadTask.init();

        logger.info("Uploading ...");
        resultReporter.onUpload();
        uploadTask.upload();

        logger.info("Completing ...");
        resultReporter.onCompleteUpload();
        uploadTask.complete();
        // Read only after complete() returns, so fileId stays null on any failed run.
        fileId = uploadTask.getFileId();

        logger.infof("Completed with file ID: %s", fileId);

        synchronized (this) {
            uploadTask = null;
        }
    }

    /**
     * Bound to the main looper, so every message is handled on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        public static ChangeQuickRedirect 支Asm;

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (支Asm != null) {
                PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{msg}, this, 支Asm,
                        false, "7138", new Class[]{Message.class}, Void.TYPE);
                if (proxyResult.isSupported) {
                    return;
                }
            }

            super.handleMessage(msg);

            // Messages are ignored once the task has been cleared or when their what is not 1. For
            // what 1, obj must be an UploadTask.UploadResult, or the cast throws.
            if (uploadTask == null || msg.what != 1) {
                return;
            }

            UploadTask.UploadResult result = (UploadTask.UploadResult) msg.obj;
            resultReporter.setUploadResultCode(result.resultCode);
            resultReporter.setUploadResultMessage(result.resultMessage);
            resultReporter.setUploadResultExtra(result.resultExtra);
        }
    };
}
