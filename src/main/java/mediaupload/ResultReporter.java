/*
 * Tracks one media upload from start to finish: the phase it reached (start, fetchParams, init,
 * upload, completeUpload), the time since start, the file and its size, and the result the upload
 * server sent. report() sends all of it, with the outcome code, as one "media_upload" event.
 */
package mediaupload;

import com.mpaas.mas.adapter.api.MPLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResultReporter {
    private static final String EVENT_ID = "media_upload";

    private String filePath;
    private long fileSize;
    private long startTime;
    private String stage = "";
    private String fileId;
    private int uploadResultCode;
    private String uploadResultMessage;
    private String uploadResultExtra;

    public void onStart(String filePath) {
        this.filePath = filePath;
        this.fileSize = filePath == null ? 0 : new File(filePath).length();
        this.startTime = System.currentTimeMillis();
        this.fileId = null;
        this.uploadResultCode = 0;
        this.uploadResultMessage = null;
        this.uploadResultExtra = null;
        this.stage = "start";
    }

    public void onFetchParams() {
        stage = "fetchParams";
    }

    public void onInit() {
        stage = "init";
    }

    public void onUpload() {
        stage = "upload";
    }

    public void onCompleteUpload() {
        stage = "completeUpload";
    }

    public void onFinish(Exception e, String fileId) {
        this.fileId = fileId;
        if (e == null) {
            stage = "finish";
        }
    }

    public void setUploadResultCode(int code) {
        uploadResultCode = code;
    }

    public void setUploadResultMessage(String message) {
        uploadResultMessage = message;
    }

    public void setUploadResultExtra(String extra) {
        uploadResultExtra = extra;
    }

    /**
     * code 0 is success; detail and msg tell a failure apart (an error code or exception name, and
     * its message).
     */
    public void report(int code, String detail, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("detail", detail == null ? "" : detail);
        params.put("message", msg == null ? "" : msg);
        params.put("stage", stage);
        params.put("timeCost", String.valueOf(System.currentTimeMillis() - startTime));
        params.put("filePath", filePath == null ? "" : filePath);
        params.put("fileSize", String.valueOf(fileSize));
        params.put("fileId", fileId == null ? "" : fileId);
        params.put("uploadResultCode", String.valueOf(uploadResultCode));
        params.put("uploadResultMessage", uploadResultMessage == null ? "" : uploadResultMessage);
        params.put("uploadResultExtra", uploadResultExtra == null ? "" : uploadResultExtra);
        MPLogger.event(EVENT_ID, params);
    }
}
