/*
 * Holds the three progress numbers of one file and carries them across a Parcel. DownloadWorker
 * updates the byte counts on every read, but the ratio only when it reports.
 */
package com.netease.ai.aifiledownloaderutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one file: bytes received, total bytes (0 while unknown) and their ratio (0..1).
 * Each task keeps one instance, so reports of the same task compare equal.
 */
class ProgressInfo implements Parcelable {
    private float percent;
    private long transferredSize;
    private long totalSize;

    ProgressInfo() {
    }

    float getPercent() {
        return percent;
    }

    void setPercent(float percent) {
        this.percent = percent;
    }

    long getTransferredSize() {
        return transferredSize;
    }

    void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * 0 because the parcel holds only plain numbers and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (percent, transferred, total) must match the read order in
        // createFromParcel, or the values land in the wrong fields.
        dest.writeFloat(percent);
        dest.writeLong(transferredSize);
        dest.writeLong(totalSize);
    }

    public static final Creator<ProgressInfo> CREATOR = new Creator<ProgressInfo>() {
        @Override
        public ProgressInfo createFromParcel(Parcel in) {
            ProgressInfo info = new ProgressInfo();
            // Fields are set directly, in the same order writeToParcel wrote them.
            info.percent = in.readFloat();
            info.transferredSize = in.readLong();
            info.totalSize = in.readLong();
            return info;
        }

        @Override
        public ProgressInfo[] newArray(int size) {
            return new ProgressInfo[size];
        }
    };
}
