package com.netease.ai.aifiledownloaderutils;

/**
 * Callbacks a download task sends to report state and progress changes.
 */
interface DownloadTaskListener {

    /**
     * Callback method when the download status changes
     *
     * @param task 当前下载任务
     * @param state 当前任务状态
     */
    void onStateChanged(DownloadTask task, int state);

    /**
     * Download progress change callback method
     *
     * @param task 当前下载任务
     * @param progress 当前任务下载进度
     */
    void onProgressChanged(DownloadTask task, ProgressInfo progress);
}
