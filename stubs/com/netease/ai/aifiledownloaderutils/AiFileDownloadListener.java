// Stand-in for the SDK's file downloader listener: state and progress of one download task.
package com.netease.ai.aifiledownloaderutils;

public interface AiFileDownloadListener {
    void completed(String taskId);

    void cancel(String taskId);

    void paused(String taskId);

    void error(String taskId, int errorCode, String errorMsg);

    void progress(String taskId, int progress);
}
