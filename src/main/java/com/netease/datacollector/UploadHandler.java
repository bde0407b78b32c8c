/*
 * Carries out the network side of an upload on the background looper it is built with. Each
 * MSG_UPLOAD message carries a payload and a URL. postJson sends the payload as a UTF-8 POST, and
 * the outcome goes back to the owning TrackerHandler as MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAILURE,
 * where it ends the in-flight batch.
 */
package com.netease.datacollector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class UploadHandler extends Handler {

    static final int MSG_UPLOAD = 0x00;
    private static final String TAG = "i";
    private TrackerHandler tracker;

    UploadHandler(TrackerHandler tracker, Looper looper) {
        super(looper);
        this.tracker = tracker;
    }

    private boolean postJson(String xJsonString, String url) throws IOException {
        // A null URL or an empty payload counts as failure without opening any connection.
        if (url == null) {
            return false;
        }
        if (xJsonString.length() == 0) {
            return false;
        }
        byte[] postData = xJsonString.getBytes("UTF-8");

        HttpURLConnection connection = null;
        try {
            // The connection goes to DataTracker.uploadUrl() directly; the url argument serves
            // only the null check above.
            connection = openPostConnection(DataTracker.uploadUrl());
            if (connection != null) {
                connection.setRequestProperty("Content-Type",
                        "text/plain;charset=UTF-8");
                // SDK-Ver carries the fixed version string from DeviceInfo2.
                connection.setRequestProperty("SDK-Ver", DeviceInfo2.getSdkVersion());
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postData);
                } finally {
                    // The stream is closed before the response code is read, and reading the code
                    // completes the request and waits for the server's reply.
                    out.close();
                }
                int responseCode = connection.getResponseCode();
                // Only status 200 counts as success, and any other code or any exception ends in
                // false.
                if (responseCode == 200) {
                    return true;
                } else {
                    String responseCodeString = Integer.toString(responseCode);
                }
            }
        } catch (Exception e) {
            String toLog = e.getMessage();
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on every path.
                connection.disconnect();
            }
        }
        return false;
    }

    private static byte[] gzipCompress(String str) {
        GZIPOutputStream gzip = null;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(bytes.length);
            gzip = new GZIPOutputStream(stream);
            gzip.write(bytes);
            gzip.finish();
            return stream.toByteArray();
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] aesEncrypt(byte[] bytes, String aesKey) {
        try {
            SecretKeySpec spec = new SecretKeySpec(aesKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    private HttpURLConnection openPostConnection(String urlString) {
        HttpURLConnection conn;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Read and connect timeouts of 5000 ms each bound how long a stalled upload can hold
            // the background looper.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            return conn;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null on a malformed URL or a failed open, and postJson then returns false.
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            switch (msg.what) {
                case UploadHandler.MSG_UPLOAD:
                    // The request pair holds the payload in first and the URL in second.
                    final DataTracker.UploadRequest uploadRequest = (DataTracker.UploadRequest) msg.obj;
                    String xJsonString = (String) uploadRequest.first;
                    String url = (String) uploadRequest.second;

                    // The boolean result becomes the tracker's success or failure message, and the
                    // tracker then deletes the batch or keeps it for a retry.
                    if (postJson(xJsonString, url)) {
                        tracker.sendMessage(tracker.obtainMessage(TrackerHandler.MSG_UPLOAD_SUCCESS));
                    } else {
                        tracker.sendMessage(tracker.obtainMessage(TrackerHandler.MSG_UPLOAD_FAILURE));
                    }
                break;
            }
        } catch (final Throwable t) {
            t.toString();
            t.getLocalizedMessage();
        }
    }
}
