package com.netease.ai.aifiledownloaderutils;

import android.text.TextUtils;

/**
 * One file of a download source (tag): its record, the row kept in the download database, and
 * the listener told of this task's own state. An empty directory means the default download path.
 */
class DownloadTask {
    private static String defaultDownloadPath;

    private final TaskRecord downloadTaskData = new TaskRecord();
    private final StateChangeListener stateChangeListener;

    DownloadTask(String taskTag, String url, String downloadPath, String fileName, int priority,
                 StateChangeListener stateChangeListener) {
        String path = TextUtils.isEmpty(downloadPath) ? defaultDownloadPath : downloadPath;
        downloadTaskData.setTaskId(TaskIds.generateTaskId(path, fileName));
        downloadTaskData.setSourceId(taskTag);
        downloadTaskData.setSourceUrl(url);
        downloadTaskData.setLocalDownloadPath(path);
        downloadTaskData.setFileName(fileName);
        downloadTaskData.priority = priority;
        this.stateChangeListener = stateChangeListener;
    }

    static void initDefaultDownloadPath(String downloadPath) {
        defaultDownloadPath = downloadPath;
    }

    TaskRecord getDownloadTaskData() {
        return downloadTaskData;
    }

    StateChangeListener getStateChangeListener() {
        return stateChangeListener;
    }

    /**
     * Row of the download table. State: 0 waiting, 1 downloading, 2 paused, 3 cancelled,
     * 4 completed, 5 failed. The source id is the task tag.
     */
    static class TaskRecord {
        private int taskId;
        private String sourceId;
        private String sourceUrl;
        private String localDownloadPath;
        private String fileName;
        private volatile int state;
        private int priority;
        private int failedCode;
        private String failedMsg;
        private final ProgressInfo progressInfo = new ProgressInfo();

        int getTaskId() {
            return taskId;
        }

        void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        String getSourceId() {
            return sourceId;
        }

        void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        String getTaskTag() {
            return sourceId;
        }

        String getSourceUrl() {
            return sourceUrl;
        }

        void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        String getLocalDownloadPath() {
            return localDownloadPath;
        }

        void setLocalDownloadPath(String localDownloadPath) {
            this.localDownloadPath = localDownloadPath;
        }

        String getDownloadPath() {
            return localDownloadPath;
        }

        String getFileName() {
            return fileName;
        }

        void setFileName(String fileName) {
            this.fileName = fileName;
        }

        int getState() {
            return state;
        }

        void setState(int state) {
            this.state = state;
        }

        int getPriority() {
            return priority;
        }

        int getFailedCode() {
            return failedCode;
        }

        String getFailedMsg() {
            return failedMsg;
        }

        void setFailed(int code, String msg) {
            failedCode = code;
            failedMsg = msg;
        }

        ProgressInfo getProgressInfo() {
            return progressInfo;
        }

        /**
         * Takes over the download state of another record of the same file (state, progress,
         * failure), keeping this record's tag and its own ProgressInfo instance.
         */
        void copyFrom(TaskRecord other) {
            if (other == this) {
                return;
            }
            state = other.state;
            failedCode = other.failedCode;
            failedMsg = other.failedMsg;
            progressInfo.setPercent(other.progressInfo.getPercent());
            progressInfo.setTransferredSize(other.progressInfo.getTransferredSize());
            progressInfo.setTotalSize(other.progressInfo.getTotalSize());
        }
    }
}
