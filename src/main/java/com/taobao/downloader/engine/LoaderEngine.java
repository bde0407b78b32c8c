/*
 * Downloads one request into a temporary file in the cache directory, verifies it, and renames it
 * to the target name, retrying failed attempts. performRequest drives each attempt. It prepares
 * the cache directory and a temp file named from the MD5 of the request's unique key.
 * connect then opens the HTTP connection, adding a Range header to resume from the temp
 * file's length, and checks the status and free space. saveData appends the body while reporting
 * progress, and the result is checked for size and MD5. mTempFile is shared state set by
 * performRequest, and connect and saveData rely on it being set first.
 */
package com.taobao.downloader.engine;

import android.text.TextUtils;

import com.taobao.downloader.api.ReqQueueReceiver;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.impl.DefaultHurlNetConnection;
import com.taobao.downloader.impl.Response;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.DLog;
import com.taobao.downloader.util.FileUtils;
import com.taobao.downloader.util.LoaderException;
import com.taobao.downloader.util.LoaderUtil;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.Set;

public class LoaderEngine {

    private static final String TAG = "LoaderEngine";

    private static final int HTTP_CODE_OK = 200;

    private static final int HTTP_CODE_PARTIAL = 206;

    private static final int HTTP_CODE_RANGE_ILLEGAL = 416;

    /**
     * Size in bytes of the read buffer allocated on each saveData call (32768); it is public and
     * mutable, so a change affects every later download.
     */
    public static int DEFAULT_BUFFER_SIZE = 1024 * 32;

    /**
     * Temp file of the current attempt, reassigned by performRequest on every attempt;
     * connect deletes it whenever earlier bytes cannot be continued.
     */
    private File mTempFile;


    /**
     * 下载之前, 检查request 是否应该停止 (主要检测wifi下 设置不允许手机下载的情况)
     *
     * @param req
     * @return true: 已暂停或取消, 不能继续下载, false: 可以继续下载
     */
    private boolean checkReqStopOrCancel(Request req) {
        // A WIFI-only request on a mobile network is marked network-limited and PAUSED, so the
        // check below reports it as stopped.
        if (req.network == Request.Network.WIFI && ReqQueueReceiver.curNetwork == Request.Network.MOBILE) {
            DLog.w(TAG, "checkReqStopOrCancel not allow in illegal network", req.getSeq(),
                    "curNetwork", ReqQueueReceiver.curNetwork, "request.network", req.network);
            req.setIsNetworkLimit(true);
            req.setStatus(Request.Status.PAUSED);
        }
        // Called before each attempt and before every buffer read in saveData, so a switch to
        // mobile mid-download stops writing after the current chunk.
        return req.checkIsPauseOrCancel();
    }


    /**
     * Builds the request's connection; connect then opens it, so the caller holds it and
     * disconnects it whether connect succeeds or fails.
     */
    private INetConnection getConnection(Request req) {
        INetConnection conn = null;
        try {
            // A null instance or any throwable from the factory falls back to
            // DefaultHurlNetConnection.
            conn = req.netConnection.newInstance();
            if (conn == null) {
                DLog.w(TAG, "getConnection", req.getSeq(), "use default HurlNetConnection");
                conn = new DefaultHurlNetConnection();
            }
        } catch (Throwable e) {
            DLog.w(TAG, "getConnection", req.getSeq(), e, new Object[0]);
            DLog.w(TAG, "getConnection", req.getSeq(), "use default HurlNetConnection");
            conn = new DefaultHurlNetConnection();
        }
        if (DLog.isPrintLog(0)) {
            DLog.v(TAG, "getConnection", req.getSeq(), "connection.type", conn.getClass().getSimpleName());
        }
        return conn;
    }

    /**
     * Connects the connection and fills finishingSize, downloadSize and totalSize of the
     * response; failures become LoaderException codes: -4 open, -5 body, -6 connect, -2
     * response code, the HTTP code itself for a status other than 200/206, -40 missing
     * Content-Length, -12 not enough space.
     */
    private void connect(Request req, INetConnection conn) throws LoaderException {
        String method = (req.method == null ? Request.Method.GET : req.method).name();
        // to set method, connectTimeout, readTimeout
        try {
            conn.openConnection(method, req.url, req.retryPolicy.getConnectTimeout(), req.retryPolicy.getReadTimeout(), req.followRedirects);
        } catch (IOException e1) {
            throw new LoaderException(-4, e1);
        }

        if (req.isSupportRange()) {
            long startPoint = 0;
            // Resumes from the temp file's length; if that already reaches a known req.size the
            // file is stale and is dropped. Example: size 1000 with 400 bytes on disk sends
            // "bytes=400-"; 1000 bytes on disk restarts at 0.
            if (mTempFile.exists()) {
                startPoint = mTempFile.length();
                if (req.size != 0 && startPoint >= req.size) {
                    mTempFile.delete();
                    startPoint = 0;
                }
            }
            // Seeds progress with the bytes already on disk so onProgress counts from there.
            req.getResponse().finishingSize = startPoint;

            String range = "bytes=" + startPoint + "-";
            if (DLog.isPrintLog(2)) {
                DLog.i(TAG, "getConnection", req.getSeq(), "Range", range);
            }
            conn.addRequestProperty("Range", range);
        } else {
            DLog.w(TAG, "getConnection", req.getSeq(), "not need Range download");
            // Without Range the partial data cannot be continued, so it is removed before anything
            // is appended.
            if (mTempFile.exists()) {
                mTempFile.delete();
            }
        }
        Map<String, String> headers = req.headers;
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                // Null or empty header names are skipped; values are passed as they are.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                conn.addRequestProperty(key, req.headers.get(key));
            }
        }
        try {
            conn.setBody(req.bodyContentType, req.body);
        } catch (IOException e) {
            throw new LoaderException(-5, e);
        }
        try {
            conn.connect();
        } catch (IOException e) {
            throw new LoaderException(-6, e);
        }
        int responseCode = -1;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            throw new LoaderException(-2, e);
        }
        if (DLog.isPrintLog(1)) {
            DLog.d(TAG, "getConnection", req.getSeq(), "responseCode", responseCode);
        }
        // 206 means the server honoured the Range, so the body continues the existing temp bytes.
        if (responseCode == HTTP_CODE_PARTIAL) {
            // 支持断点续传
            if (DLog.isPrintLog(1)) {
                DLog.d(TAG, "getConnection", req.getSeq(), "support Range download");
            }
        } else if (responseCode == HTTP_CODE_OK) {
            // 200 carries the whole body even if Range was sent; the old temp must go because
            // saveData appends at the file's end. Clearing supportRange also makes later retries
            // of this request skip Range.
            if (mTempFile.exists()) {
                mTempFile.delete();
            }
            // 断点续传失效, 需要从头下载
            req.getResponse().finishingSize = 0;
            if (req.isSupportRange()) {
                DLog.w(TAG, "getConnection", req.getSeq(), "not support Range download");
            }
            req.setSupportRange(false);
        } else {
            // 缓存文件已下载完整，但未修改文件名
            if (responseCode == HTTP_CODE_RANGE_ILLEGAL) {
                if (mTempFile.exists()) {
                    mTempFile.delete();
                }
            }
            throw new LoaderException(responseCode, "connection responseCode error:" + responseCode);
        }
        // 检查文件长度是否超出本地磁盘可用大小
        String contentLength = conn.getHeaderField("Content-Length");
        if (TextUtils.isEmpty(contentLength) && req.isAutoCheckSize()) {
            throw new LoaderException(-40, "not exist Content-Length");
        }
        long totalSize = -1;
        // Only an all-digit value is parsed; anything else, or a number that overflows Long,
        // leaves totalSize at -1.
        if (!TextUtils.isEmpty(contentLength) && TextUtils.isDigitsOnly(contentLength)) {
            try {
                totalSize = Long.valueOf(contentLength);
            } catch (Exception e) {
            }
        }
        req.getResponse().downloadSize = totalSize;
        String contentRange = conn.getHeaderField("Content-Range");
        if (DLog.isPrintLog(1)) {
            DLog.d(TAG, "getConnection", req.getSeq(), "Content-Length", contentLength, "Content-Range", contentRange);
        }
        String gzipHeader = conn.getHeaderField("Content-Encoding");
        if ("gzip".equals(gzipHeader)) {
            DLog.w(TAG, "getConnection", req.getSeq(), "final zip file as Content-Encoding=gzip");
        }
        // With an unknown length the free-space check is skipped.
        if (totalSize <= 0) {
            // 可能使用了chunk、gzip编码，不判断可用空间
            String tranferEncoding = conn.getHeaderField("Transfer-Encoding");
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            if (DLog.isPrintLog(1)) {
                DLog.d(TAG, "getConnection perhaps already auto handle gzip, no onProgress callback.",
                        req.getSeq(), "Transfer-Encoding", tranferEncoding, "Content-Encoding", contentEncoding);
            }
        } else if (totalSize > FileUtils.getFreeSpaceBytes(req.cachePath)) {
            throw new LoaderException(-12, "connection Content-Length:" + totalSize);
        }
        Response response = req.getResponse();
        // For a ranged response Content-Length covers only the remainder. Example: 400 bytes on
        // disk and Content-Length 600 give totalSize 1000.
        if (req.isSupportRange() && totalSize >= 0) {
            response.totalSize = response.finishingSize + totalSize;
        } else {
            response.totalSize = totalSize;
        }
    }


    /**
     * Appends the body until read returns zero or less or the request stops; both cases return
     * normally, and the caller tells them apart with checkIsPauseOrCancel. IOException becomes -7;
     * the channel is closed here, the file by the caller.
     */
    private void saveData(Request req, INetConnection conn, final RandomAccessFile raf) throws LoaderException {
        FileChannel fc = null;
        try {
            fc = raf.getChannel();
            // Positioned at the end so new bytes follow the resumed data; after a deletion the
            // recreated file is empty and writing starts at 0.
            fc.position(raf.length());
            int bytesRead = DEFAULT_BUFFER_SIZE;
            byte[] buffer = new byte[bytesRead];
            while (!checkReqStopOrCancel(req)) {
                bytesRead = conn.read(buffer);
                if (bytesRead <= 0) {
                    return;
                }
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, bytesRead);
                fc.write(byteBuffer);
                // Progress is reported only when the total is known.
                if (req.getResponse().totalSize > 0) {
                    req.getResponse().finishingSize += bytesRead;
                    req.listener.onProgress(req.getResponse().finishingSize, req.getResponse().totalSize);
                }
            }
            DLog.w(TAG, "saveData break", req.getSeq());
        } catch (IOException e) {
            throw new LoaderException(-7, e);
        } finally {
            LoaderUtil.close(fc);
        }
    }

    /**
     * Makes up to retryCount+1 attempts, pausing 500 ms between them. It returns normally on
     * success or when the request is paused or cancelled, otherwise it throws the last failure;
     * -12 and -13 are thrown at once.
     */
    public void performRequest(Request req) throws LoaderException {
        int curRetryCount = 0;
        LoaderException ex = null;
        do {
            if (curRetryCount > 0) {
                // Clears the response so sizes from the failed attempt do not carry into the next
                // one.
                req.getResponse().reset();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw ex;
                }
            }
            try {
                if (checkReqStopOrCancel(req)) {
                    DLog.w(TAG, "performRequest break", req.getSeq());
                    return;
                }
                File targetFile = new File(req.cachePath, req.name);
                // The old target is removed first so the final renameTo does not meet an existing
                // file of that name.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                File tempCacheFile = new File(req.cachePath);
                if (tempCacheFile.exists()) {
                    if (!tempCacheFile.isDirectory()) {
                        DLog.w(TAG, "performRequest break", req.getSeq(), "reason", "cachePath is not directory");
                        throw new LoaderException(-13, "cachePath is not directory");
                    }
                } else if (!tempCacheFile.mkdirs()) {
                    DLog.w(TAG, "performRequest break", req.getSeq(), "reason", "cachePath mkdirs fail");
                    throw new LoaderException(-13, "cachePath mkdirs fail");
                }
                // The name depends only on the unique key, so every attempt and later run of the
                // same request finds the same partial file. A failed create is only logged;
                // opening it with "rw" later creates it or fails with -10.
                mTempFile = new File(tempCacheFile, Md5Util.computeMD5(req.getUniqueKey()) + ".temp");
                if (!mTempFile.exists()) {
                    try {
                        mTempFile.createNewFile();
                    } catch (IOException e) {
                        DLog.w(TAG, "performRequest", "fail create tempFile");
                    }
                }

                INetConnection conn = null;
                // 2. 检查网络连接是否可用, 支持ReqStatus
                RandomAccessFile raf = null;
                try {
                    if (DLog.isPrintLog(2)) {
                        DLog.i(TAG, "performRequest start", req.getSeq(), "curRetryCount", curRetryCount);
                    }
                    //  获取connection 错误检测
                    conn = getConnection(req);
                    connect(req, conn);
                    // connect may have deleted the temp file, so it is created again before
                    // opening.
                    if (!mTempFile.exists()) {
                        try {
                            mTempFile.createNewFile();
                        } catch (IOException e) {
                            DLog.w(TAG, "performRequest", null, "fail create tempFile");
                        }
                    }
                    // 3. 执行网络下载获取数据
                    try {
                        raf = new RandomAccessFile(mTempFile, "rw");
                    } catch (FileNotFoundException e) {
                        throw new LoaderException(-10, e);
                    }
                    saveData(req, conn, raf);

                    // saveData also returns on pause or cancel; the partial temp is kept for a
                    // later resume and verification is skipped.
                    if (req.checkIsPauseOrCancel()) {
                        return;
                    }
                    // 4. 能获取到数据, 执行md5、文件大小校验，检验失败则删除废文件
                    String md5 = Md5Util.computeFileMD5(mTempFile);
                    long docSize = mTempFile.length();
                    if (!mTempFile.exists() || mTempFile.length() <= 0) {
                        DLog.w(TAG, "performRequest fail", req.getSeq(), "reason", "download file is empty.");
                        if (mTempFile.exists()) {
                            mTempFile.delete();
                        }
                        throw new LoaderException(-8, "download file is empty");
                    }
                    // True when no expected md5 is given or it equals the computed one ignoring
                    // case.
                    boolean md5Match = !(!TextUtils.isEmpty(req.md5) && !req.md5.equalsIgnoreCase(md5));
                    boolean sizeMatch;
                    // An expected req.size wins; otherwise, with autoCheckSize, the file must
                    // equal the total size derived in connect; without it any size passes.
                    if (req.size != 0) {
                        sizeMatch = (req.size == docSize);
                    } else {
                        if (!req.isAutoCheckSize()) {
                            sizeMatch = true;
                        } else {
                            sizeMatch = (req.getResponse().totalSize == docSize);
                        }
                    }
                    if (!sizeMatch || !md5Match) {
                        DLog.w(TAG, "performRequest fail", req.getSeq(), "reason", "md5/size not match.",
                               "req.md5", req.md5, "res.md5", md5,
                               "req.size", req.size, "res.size", docSize, "res.contentLength", req.getResponse().downloadSize);
                        if (mTempFile.exists()) {
                            mTempFile.delete();
                        }
                        throw new LoaderException(-11, "download file size or md5 not match");
                    }
                    Response response = req.getResponse();
                    response.finishingSize = docSize;
                    response.totalSize = docSize;
                    response.md5 = md5;
                    response.fromCache = false;

                    if (DLog.isPrintLog(2)) {
                        DLog.i(TAG, "performRequest success", req.getSeq(), "response", response);
                    }

                    // Moves the verified temp to the target; on failure the temp is deleted and -9
                    // is thrown, which is retried.
                    if (!mTempFile.renameTo(targetFile)) {
                        if (mTempFile.exists()) {
                            mTempFile.delete();
                        }
                        throw new LoaderException(-9, "temp file rename to target file");
                    }
                    return;
                } catch (LoaderException e) {
                    DLog.w(TAG, "performRequest fail", req.getSeq(), e, new Object[0]);
                    ex = e;
                } catch (Throwable e) {
                    DLog.w(TAG, "performRequest fail", req.getSeq(), e, new Object[0]);
                    ex = new LoaderException(-1, e);
                } finally {
                    LoaderUtil.close(raf);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (LoaderException e) {
                ex = e;
            }
            // 磁盘空间不足或缓存目录不可用时不再重试
            if (ex.getErrorCode() == -12 || ex.getErrorCode() == -13) {
                throw ex;
            }
            curRetryCount++;
        } while (curRetryCount <= req.retryPolicy.getRetryCount());
        // Reached only after the last attempt failed; ex holds its exception.
        throw ex;
    }
}
