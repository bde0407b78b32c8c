/*
 * Runs batches of file downloads, grouped by tag, on top of FileDownloadManager and a task
 * database. startDownload saves a row for each file, then starts the batch and keeps its
 * unfinished tasks in tasks under the tag. taskEndListener removes a task from that list once its
 * state reaches 2 or more. pauseDownload copies the listed tasks into pausedTasks before pausing
 * them, and cancelDownload cancels both lists. initManager must run first, because it sets
 * appContext, which startDownload passes to the database helper.
 */
package com.netease.ai.aifiledownloaderutils;

import android.content.Context;

import com.netease.insightar.base.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's front of FileDownloadManager: a tag names a batch of files (one per url, saved under
 * the matching directory with the url's file name); listeners of the tag hear of the batch as a whole.
 */
public final class AiDownloadManager {
    private static final AiDownloadManager IMPL = new AiDownloadManager();
    private static final int DEFAULT_PRIORITY = 1;
    private static Context appContext;

    //<tag, 未结束的任务>
    private final Map<String, List<DownloadTask>> tasks = new ConcurrentHashMap<>();
    //<tag, 已暂停的任务>
    private final Map<String, CopyOnWriteArrayList<DownloadTask>> pausedTasks = new ConcurrentHashMap<>();
    private final StateChangeListener taskEndListener = new StateChangeListener() {
        @Override
        public void onStateChanged(DownloadTask task, int state) {
            List<DownloadTask> list = tasks.get(task.getDownloadTaskData().getTaskTag());
            // The list can be null once cancelDownload has removed the tag; a state below 2 leaves
            // the task listed.
            if (list != null && state >= 2) {
                list.remove(task);
            }
        }

        @Override
        public void onProgressChanged(DownloadTask task, ProgressInfo progress) {
        }
    };

    private AiDownloadManager() {
    }

    public static void initManager(Context context, String downloadPath) {
        appContext = context.getApplicationContext();
        FileDownloadManager.init(context, downloadPath);
        FileDownloadManager.getInstance().initHandlers("ai_file_download");
    }

    public static AiDownloadManager getImpl() {
        return IMPL;
    }

    public void addDownloadListener(String tag, AiFileDownloadListener listener) {
        FileDownloadManager.getInstance().addListener(tag, listener);
    }

    public void removeDownloadListener(String tag, AiFileDownloadListener listener) {
        FileDownloadManager.getInstance().removeListener(tag, listener);
    }

    public void startDownload(String tag, List<String> urls, List<String> dirs) {
        startDownload(tag, DEFAULT_PRIORITY, urls, dirs);
    }

    /**
     * Rows of the tag for other files are dropped first, and every file's row is saved before any
     * starts, so the tag's row count is this batch. A file with an unfinished row resumes from it.
     */
    public void startDownload(String tag, int priority, List<String> urls, List<String> dirs) {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        DownloadDatabaseHelper db = DownloadDatabaseHelper.getInstance(appContext);
        List<String> fileNames = new ArrayList<>();
        for (String url : urls) {
            fileNames.add(FileUtils2.getFileName(url));
        }
        // Names are taken from each url, so the urls and dirs lists must be the same length and in
        // the same order.
        manager.removeStaleTasks(tag, dirs, fileNames);
        // A copy-on-write list lets taskEndListener remove finished tasks while pauseDownload or
        // cancelDownload is looping over the same list.
        List<DownloadTask> batch = new CopyOnWriteArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            DownloadTask task = new DownloadTask(tag, urls.get(i), dirs.get(i), fileNames.get(i), priority, taskEndListener);
            DownloadTask.TaskRecord saved = db.queryTask(task.getDownloadTaskData().getTaskId(), tag);
            // A saved row in state 4 is not copied, so that file starts fresh; a row in any other
            // state carries its data into the new task.
            if (saved != null && saved.getState() != 4) {
                task.getDownloadTaskData().copyFrom(saved);
            }
            // The state is reset to 0 whatever the copied row held, and each row is saved before
            // any task starts.
            task.getDownloadTaskData().setState(0);
            db.saveTask(task.getDownloadTaskData());
            batch.add(task);
        }
        // Both maps are replaced for the tag, so a later pause or cancel acts only on this batch.
        pausedTasks.remove(tag);
        tasks.put(tag, batch);
        for (DownloadTask task : batch) {
            manager.startTask(task);
        }
    }

    public void pauseDownload(String tag) {
        List<DownloadTask> list = tasks.get(tag);
        if (list != null) {
            CopyOnWriteArrayList<DownloadTask> paused = pausedTasks.get(tag);
            if (paused == null) {
                paused = new CopyOnWriteArrayList<>();
                pausedTasks.put(tag, paused);
            }
            for (DownloadTask task : list) {
                // addIfAbsent keeps each task in the paused list only once when the tag is paused
                // more than once.
                paused.addIfAbsent(task);
                FileDownloadManager.getInstance().pauseTask(task);
            }
        }
    }

    public void cancelDownload(String tag) {
        List<DownloadTask> list = tasks.remove(tag);
        List<DownloadTask> paused = pausedTasks.remove(tag);
        if (list != null) {
            for (DownloadTask task : list) {
                FileDownloadManager.getInstance().cancelTask(task);
            }
        }
        if (paused != null) {
            for (DownloadTask task : paused) {
                // A paused task that is still in the running list was already cancelled by the
                // loop above, so it is skipped here.
                if (list == null || !list.contains(task)) {
                    FileDownloadManager.getInstance().cancelTask(task);
                }
            }
            // No running task is left to report the cancel, so it is reported here.
            if (list == null || list.isEmpty()) {
                // The tag is reported as cancelled only when there were paused tasks and no
                // running task is left.
                FileDownloadManager.getInstance().notifyCancelled(tag);
            }
        }
    }
}
