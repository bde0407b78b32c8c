package com.netease.insightar.core.loader;

/**
 * The local state of a downloaded resource: status (1 up to date, 2 to download, 3 paused, 4 failed,
 * 5 downloaded), where its file lies and how far its unzip came (1 waiting, 2 unzipping, 3 done).
 */
public abstract class AlgoRecord {
    private String localPath;
    private String filePath;
    private int status;
    private int unzipStatus;

    public abstract String getId();

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUnzipStatus() {
        return unzipStatus;
    }

    public void setUnzipStatus(int unzipStatus) {
        this.unzipStatus = unzipStatus;
    }

    public boolean isDownloaded() {
        return status == 5;
    }

    /** The files were unpacked completely. */
    public boolean isValid() {
        return unzipStatus == 3;
    }
}
