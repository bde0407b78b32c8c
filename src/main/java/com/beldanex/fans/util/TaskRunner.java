/*
 * Runs one piece of work on a background executor and hands its outcome to the complete callback
 * on the main thread: null when the work returned, otherwise the exception it threw.
 */
package com.beldanex.fans.util;

import android.os.Handler;
import android.os.Looper;

import com.beldanex.fans.remas.util.ThreadUtils;

import java.util.concurrent.Executor;

public class TaskRunner {

    public interface Task {
        void run() throws Exception;
    }

    public interface CompleteCallback {
        void onComplete(Exception e);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Executor executor;
    private CompleteCallback completeCallback;

    /**
     * A null executor runs the work on the shared IO pool.
     */
    public TaskRunner(Executor executor) {
        this.executor = executor != null ? executor : ThreadUtils.ioExecutor();
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void execute(final Task task) {
        executor.execute(() -> {
            Exception error = null;
            try {
                task.run();
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            mainHandler.post(() -> {
                if (completeCallback != null) {
                    completeCallback.onComplete(result);
                }
            });
        });
    }
}
