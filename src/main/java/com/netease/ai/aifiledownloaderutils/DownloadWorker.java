/*
 * Runs one task's transfer on the thread that executes it. It picks a resume offset, marks the row
 * as downloading, requests the file, and writes the body into the file at that offset. It ends in
 * stop, fail or completion, and each of these saves the record before calling onStateChanged.
 * pause and cancel only set stopState, which run checks before connecting and between reads. The
 * ProgressInfo updated here is the record's own instance, so the saved row and the reported
 * progress are the same object.
 */
package com.netease.ai.aifiledownloaderutils;

import android.content.Context;

import com.netease.insightar.base.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task's file over HTTP into its directory. A recorded offset that the file on disk
 * still covers is resumed with a Range request (a server answering 200 restarts from 0). Progress
 * and state are saved to the download table before they are reported to the listener.
 */
class DownloadWorker implements Runnable {
    private static final String TAG = "DownloadWorker";
    /** Failure code when no usable HTTP answer came (connection, stream or file error). */
    static final int ERROR_IO = -1;
    /**
     * Bytes per read. After a pause or cancel is requested, at most one more buffer is written,
     * because the flag is checked between reads.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * With no known total, progress is saved and reported once per 64 KiB received instead of once
     * per whole percent.
     */
    private static final long UNKNOWN_SIZE_REPORT_BYTES = 64 * 1024;

    private final Context context;
    private final DownloadTask task;
    private final DownloadTaskListener listener;
    //0: 运行, 2: 暂停, 3: 取消
    private volatile int stopState;

    DownloadWorker(Context context, DownloadTask task, DownloadTaskListener listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;
    }

    /**
     * Only sets the flag. run notices it before connecting or after the current read, then saves
     * state 2 (the same number as the paused record state) and keeps the file.
     */
    void pause() {
        stopState = 2;
    }

    /**
     * Value 3 doubles as the cancelled record state. The file is deleted only once run reaches
     * stop.
     */
    void cancel() {
        stopState = 3;
    }

    @Override
    public void run() {
        DownloadTask.TaskRecord record = task.getDownloadTaskData();
        ProgressInfo info = record.getProgressInfo();
        DownloadDatabaseHelper db = DownloadDatabaseHelper.getInstance(context);
        File file = new File(record.getDownloadPath(), record.getFileName());
        HttpURLConnection connection = null;
        try {
            // A pause or cancel that arrived before run started ends the task without any network
            // request.
            if (stopState != 0) {
                stop(record, file, db);
                return;
            }
            long offset = info.getTransferredSize();
            // Resume only if the file still holds every recorded byte. For example, a recorded
            // 5000 bytes with a 3000-byte file restarts at 0.
            if (offset <= 0 || !file.isFile() || file.length() < offset) {
                offset = 0;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Saved before connecting, so the row shows state 1 while the connection is being
            // attempted.
            record.setState(1);
            db.saveTask(record);
            connection = (HttpURLConnection) new URL(record.getSourceUrl()).openConnection();
            // A connect or read timeout throws, and the catch reports it as ERROR_IO.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // A 200 carries the whole file, so writing starts over at 0. A 206 is accepted only
            // for a range that was actually requested. Any other code fails with the HTTP status
            // and message.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
                fail(record, db, code, connection.getResponseMessage());
                return;
            }
            long length = connection.getContentLength();
            // A 206 length counts only the remaining bytes, so the offset is added: 4096 resumed
            // plus 6000 sent gives 10096. A length of -1 leaves the total at 0, meaning unknown.
            info.setTotalSize(length < 0 ? 0 : offset + length);
            info.setTransferredSize(offset);
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates the file to the offset, dropping bytes past the resume point, or all
                // old bytes when restarting from 0.
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[BUFFER_SIZE];
                long reported = offset;
                int n;
                while (stopState == 0 && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    long done = info.getTransferredSize() + n;
                    info.setTransferredSize(done);
                    long total = info.getTotalSize();
                    // With a known total, report when the whole percent changes. For total 1000, 8
                    // bytes give 0 and 16 bytes give 1, so only the second step reports.
                    boolean report = total > 0 ? done * 100 / total != reported * 100 / total
                            : done - reported >= UNKNOWN_SIZE_REPORT_BYTES;
                    if (report) {
                        reported = done;
                        info.setPercent(total > 0 ? (float) done / total : 0);
                        // Saved before the listener hears, so whatever it has seen is already in
                        // the table for a later resume.
                        db.saveTask(record);
                        listener.onProgressChanged(task, info);
                    }
                }
            }
            if (stopState != 0) {
                stop(record, file, db);
                return;
            }
            // A known length that was not reached means the stream ended early. With an unknown
            // length, end of stream counts as complete.
            if (info.getTotalSize() > 0 && info.getTransferredSize() != info.getTotalSize()) {
                fail(record, db, ERROR_IO, "connection closed before the end of the file");
                return;
            }
            // Sets an unknown total equal to the bytes received, so the final figures read full.
            info.setTotalSize(info.getTransferredSize());
            info.setPercent(1f);
            // The last progress report always comes before the completed state is saved and
            // announced.
            listener.onProgressChanged(task, info);
            record.setState(4);
            db.saveTask(record);
            listener.onStateChanged(task, 4);
        } catch (Exception e) {
            LogUtil.w(TAG, "download failed: " + record.getSourceUrl() + " " + e);
            fail(record, db, ERROR_IO, e.toString());
        } finally {
            // Runs on every exit, including the early returns for stop and fail.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pause keeps the file and the recorded offset; cancel deletes the file. The row stays, so
     * the source's row count still matches its pause/cancel reports.
     */
    private void stop(DownloadTask.TaskRecord record, File file, DownloadDatabaseHelper db) {
        // Read once so the saved and reported states agree even if the flag changes meanwhile.
        int state = stopState;
        if (state == 3) {
            file.delete();
            // Cancel clears the offset, so a later run of the same record starts from 0.
            record.getProgressInfo().setTransferredSize(0);
            record.getProgressInfo().setPercent(0);
        }
        record.setState(state);
        db.saveTask(record);
        listener.onStateChanged(task, state);
    }

    private void fail(DownloadTask.TaskRecord record, DownloadDatabaseHelper db, int code, String msg) {
        // code is either the HTTP status or ERROR_IO.
        record.setFailed(code, msg);
        record.setState(5);
        db.saveTask(record);
        listener.onStateChanged(task, 5);
    }
}
