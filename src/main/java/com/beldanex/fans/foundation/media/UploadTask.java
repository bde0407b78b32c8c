/*
 * One chunked upload of a local file to the media store, in three steps that the caller runs in
 * turn on a background thread: init opens an upload session for the file, upload sends it in
 * 1 MB parts, complete closes the session and yields the file id. The store's address is the
 * gateway that the app's settings name, under mass/upload/, and every call carries the upload
 * parameters' token. The result of each server answer is posted to the handler as message 1.
 */
package com.beldanex.fans.foundation.media;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.beldanex.fans.basic.util.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

import mediaupload.UploadParams;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * init, upload and complete share state through uploadId and fileId, so upload and complete depend
 * on a finished init. cancel is the one method built to run from another thread, using the
 * volatile canceled flag and currentCall.
 */
public class UploadTask {
    /**
     * 1 MiB is 1048576 bytes. It is also sent to the server as partSize, so both sides split the
     * file at the same offsets.
     */
    private static final int PART_SIZE = 1024 * 1024;
    /**
     * Checked both as the HTTP status and as the code field of the JSON answer.
     */
    private static final int CODE_TOKEN_EXPIRED = 401;
    private static final int CODE_INVALID_PART = 409;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_TYPE = MediaType.parse("application/octet-stream");
    /**
     * One client is shared by every task.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface ProgressListener {
        void update(int progress);
    }

    /**
     * What the server answered to the last call.
     */
    public static class UploadResult {
        /**
         * Read with getIntValue, so a missing code reads as 0 and counts as success.
         */
        public int resultCode;
        public String resultMessage;
        public String resultExtra;
    }

    private final File file;
    private final UploadParams params;
    private Handler handler;
    private ProgressListener progressListener;
    private String uploadId;
    private String fileId;
    private volatile boolean canceled;
    private volatile Call currentCall;

    public UploadTask(File file, UploadParams params) {
        this.file = file;
        this.params = params;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * The flag is set first, so a call that has not started yet fails at the check in post. A
     * running call is cancelled, and its IOException comes back as InterruptedIOException.
     */
    public void cancel() {
        canceled = true;
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    public void init() throws Exception {
        // An empty or unreadable file stops here, so upload never runs with zero parts.
        if (!file.isFile() || file.length() == 0 || !file.canRead()) {
            throw new FileDamageException();
        }
        JSONObject body = new JSONObject();
        body.put("appId", params.getAppId());
        body.put("bizKey", params.getBizKey());
        body.put("fileName", file.getName());
        body.put("fileSize", file.length());
        body.put("partSize", PART_SIZE);
        JSONObject data = post("init", RequestBody.create(body.toJSONString(), JSON_TYPE));
        uploadId = data.getString("uploadId");
        if (uploadId == null) {
            throw new InternalServerException("no uploadId");
        }
    }

    public void upload() throws Exception {
        long size = file.length();
        // Ceiling division. For a 2621440-byte file, (2621440 + 1048575) / 1048576 gives 3 parts.
        int parts = (int) ((size + PART_SIZE - 1) / PART_SIZE);
        byte[] buffer = new byte[PART_SIZE];
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            for (int part = 0; part < parts; part++) {
                // Only the last part is short: in the 2621440-byte example it is 2621440 − 2 ×
                // 1048576 = 524288 bytes.
                int length = (int) Math.min(PART_SIZE, size - (long) part * PART_SIZE);
                input.seek((long) part * PART_SIZE);
                input.readFully(buffer, 0, length);
                // The body is built from the whole array passed in, so the chunk is trimmed to
                // exactly length bytes instead of using the reused buffer.
                byte[] chunk = new byte[length];
                System.arraycopy(buffer, 0, chunk, 0, length);
                // Part numbers are 1-based.
                post("part?uploadId=" + uploadId + "&partNumber=" + (part + 1),
                        RequestBody.create(chunk, OCTET_TYPE));
                if (progressListener != null) {
                    // Whole percentages of the parts sent: with 3 parts this reports 33, 66 and
                    // 100.
                    progressListener.update((part + 1) * 100 / parts);
                }
            }
        }
    }

    public void complete() throws Exception {
        JSONObject body = new JSONObject();
        body.put("uploadId", uploadId);
        JSONObject data = post("complete", RequestBody.create(body.toJSONString(), JSON_TYPE));
        fileId = data.getString("fileId");
        if (fileId == null) {
            throw new InternalServerException("no fileId");
        }
    }

    /**
     * Sends one call and answers its JSON data; a code other than 0 becomes the matching
     * exception.
     */
    private JSONObject post(String path, RequestBody body) throws Exception {
        if (canceled) {
            throw new InterruptedIOException("canceled");
        }
        // A trailing slash is added when missing, so a base ending in "/gw" becomes
        // "/gw/mass/upload/init".
        String base = ReadSettingServerUrl.getInstance().getGWFURL(AppContextHolder.getContext());
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        Request request = new Request.Builder()
                .url(base + "mass/upload/" + path)
                .header("x-mass-token", params.getMassToken() == null ? "" : params.getMassToken())
                .post(body)
                .build();
        Call call = client.newCall(request);
        // Published so that cancel can reach the running call; it is cleared in finally whatever
        // the outcome.
        currentCall = call;
        String text;
        try (Response response = call.execute()) {
            // An HTTP 401 is mapped before the body is read. Any other non-2xx status becomes
            // InternalServerException with that status.
            if (response.code() == CODE_TOKEN_EXPIRED) {
                throw new TokenExpiredException("token expired");
            }
            if (!response.isSuccessful() || response.body() == null) {
                throw new InternalServerException(response.code(), response.message());
            }
            text = response.body().string();
        } catch (IOException e) {
            // After cancel, a network failure is reported as InterruptedIOException, so callers
            // can tell a cancellation from a real failure.
            if (canceled) {
                throw new InterruptedIOException("canceled");
            }
            throw e;
        } finally {
            currentCall = null;
        }
        JSONObject answer = JSON.parseObject(text);
        UploadResult result = new UploadResult();
        result.resultCode = answer.getIntValue("code");
        result.resultMessage = answer.getString("message");
        result.resultExtra = answer.getString("extra");
        // The result is posted before the code is checked, so the handler also receives error
        // answers, as what 1 with the UploadResult as obj.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 1, result));
        }
        if (result.resultCode == CODE_TOKEN_EXPIRED) {
            throw new TokenExpiredException(result.resultMessage);
        }
        if (result.resultCode == CODE_INVALID_PART) {
            throw new InvalidPartException();
        }
        if (result.resultCode != 0) {
            throw new InternalServerException(result.resultCode, result.resultMessage);
        }
        // A missing data object becomes an empty one, so init and complete then throw their own
        // "no uploadId" or "no fileId" errors.
        JSONObject data = answer.getJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
