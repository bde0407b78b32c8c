// Stand-in for the Taobao downloader's request: what to fetch (url, method, headers, body), where
// to put it (cachePath/name), what to check (md5, size), retries and timeouts, and its state
// (paused or cancelled requests stop the engine's read loop).
package com.taobao.downloader.api;

import com.taobao.downloader.impl.Response;
import com.taobao.downloader.inner.INetConnection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each request takes a distinct seq from one shared counter, and getUniqueKey joins url, cachePath
 * and name with "|", so requests saving the same url to the same place share a key.
 */
public class Request {
    public enum Network { MOBILE, WIFI }

    public enum Status { STARTED, PAUSED, CANCELED, COMPLETED }

    public enum Method { GET, POST }

    public interface IListener {
        void onProgress(long finished, long total);
    }

    public static class RetryPolicy {
        private final int connectTimeout;
        private final int readTimeout;
        private final int retryCount;

        public RetryPolicy(int connectTimeout, int readTimeout, int retryCount) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.retryCount = retryCount;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public int getRetryCount() {
            return retryCount;
        }
    }

    private static final AtomicInteger SEQ = new AtomicInteger();

    public String url;
    public String name;
    public String cachePath;
    public String md5;
    public long size;
    public Network network = Network.MOBILE;
    public Method method = Method.GET;
    public RetryPolicy retryPolicy = new RetryPolicy(15000, 15000, 0);
    public boolean followRedirects = true;
    public Map<String, String> headers;
    public String bodyContentType;
    public byte[] body;
    public IListener listener = (finished, total) -> { };
    public Class<? extends INetConnection> netConnection;

    private final String seq = "seq-" + SEQ.incrementAndGet();
    private final Response response = new Response();
    private volatile Status status = Status.STARTED;
    private boolean supportRange = true;
    private boolean autoCheckSize;
    private boolean networkLimit;

    public String getSeq() {
        return seq;
    }

    public Response getResponse() {
        return response;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setIsNetworkLimit(boolean networkLimit) {
        this.networkLimit = networkLimit;
    }

    public boolean checkIsPauseOrCancel() {
        return status == Status.PAUSED || status == Status.CANCELED;
    }

    public boolean isSupportRange() {
        return supportRange;
    }

    public void setSupportRange(boolean supportRange) {
        this.supportRange = supportRange;
    }

    public boolean isAutoCheckSize() {
        return autoCheckSize;
    }

    public void setAutoCheckSize(boolean autoCheckSize) {
        this.autoCheckSize = autoCheckSize;
    }

    public String getUniqueKey() {
        return url + "|" + cachePath + "|" + name;
    }
}
