package com.netease.ai.aifiledownloaderutils;

/**
 * State and progress of one download source (the tag given to AiDownloadManager.startDownload);
 * progress is the whole source's percent (0..100). Called on the main thread.
 */
public interface AiFileDownloadListener {
    void completed(String taskId);

    void cancel(String taskId);

    void paused(String taskId);

    void error(String taskId, int errorCode, String errorMsg);

    void progress(String taskId, int progress);
}
