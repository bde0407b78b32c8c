/*
 * Gives callers three network channels, each reporting back through its own callback interface
 * with the caller's requestId. HTTP requests run on BackgroundExecutor and report through
 * HttpCallback. Downloads go through AiDownloadManager into a per-app renderer cache, optionally
 * converting the file with BitmapUtil, and report through DownloadCallback. TCP uses a mutual-TLS
 * socket built from keystores that CertCache opens, and sends and receives length-prefixed frames
 * on two single-thread executors. The socket and the volatile connected flag are shared state:
 * connectTcp sets them and then starts receiving, receive failures and closeSocket clear the flag,
 * and sendTcp and startReceive check it before doing anything.
 */
package com.netease.insightar.net.cert;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ai.aifiledownloaderutils.AiDownloadManager;
import com.netease.ai.aifiledownloaderutils.AiFileDownloadListener;
import com.netease.insightar.base.util.BitmapUtil;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.core.ArConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * 网络请求处理类
 */
public class NetworkClient {
    private static final String TAG = "";
    private static final String EMPTY = "";
    private static final String DEFAULT_IMAGE_TYPE = "bmp";
    private static final String RENDERER_CACHE_DIR = "RendererDownloadCache";
    /**
     * Names looked up through CertCache, in the cert cache directory or in the app assets.
     */
    static final String TRUST_STORE_FILE = "sarg-client-trust.bks";
    static final String KEY_STORE_FILE = "sarg-client-key.bks";
    private static final String NO_PASSWORD = "";
    /**
     * Codes passed to onTcpError: CONNECT_SUCCESS after a connect, DISCONNECTED_CODE when the link
     * is not live, and CONNECT_FAILED_CODE for I/O failures; the last is also the HTTP result code
     * for transport failures.
     */
    private static int CONNECT_SUCCESS = 1;
    private static int DISCONNECTED_CODE = 0;

    private static int CONNECT_FAILED_CODE = -1;
    private DownloadCallback downloadCallback;
    private HttpCallback httpCallback;
    private TcpCallback tcpCallback;
    /**
     * Written on the connect and receive threads and read on caller threads; together with the
     * socket state it decides whether sending or receiving proceeds.
     */
    private volatile boolean connected = false;
    private Socket socket;
    private ReceiveTask receiveTask;
    private Context context;
    /**
     * Each executor runs its tasks one after another, so frames leave in the order sendTcp was
     * called and receive loops never run side by side.
     */
    private ExecutorService sendExecutor;
    private ExecutorService receiveExecutor;

    public NetworkClient(Context context) {
        // The application context is kept so the client does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        sendExecutor = Executors.newSingleThreadExecutor();
        receiveExecutor = Executors.newSingleThreadExecutor();
        // A single ReceiveTask is reused for every startReceive call.
        receiveTask = new ReceiveTask(this);
    }

    /**
     * Returns null when CertCache finds no stream or when loading fails. The stream is read as the
     * platform default keystore type, so a file in another format fails to load and yields null.
     */
    private KeyStore loadKeyStore(String certKeyStoreName, String password) {
        InputStream inputStream = CertCache.getInstance().openCertStream(certKeyStoreName, context);
        if (inputStream == null) {
            return null;
        }
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(inputStream, password.toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return keyStore;
    }

    /**
     * getImageCacheDir creates the directory if needed and returns its path, and then the whole
     * directory is removed; the next call creates it again.
     */
    public void clearImageCache() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.delete(new File(getImageCacheDir()));
            }
        });
    }

    /**
     * Returns null only if the factory cannot be created or init throws, and connectTcp then
     * passes null key managers to the SSL context.
     */
    private KeyManagerFactory createKeyManagerFactory() {
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(loadClientKeyStore(), NO_PASSWORD.toCharArray());
            return keyManagerFactory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds "bmp" below the renderer cache, e.g. "/r/a1/RendererDownloadCache/bmp/", creating it on
     * first use.
     */
    private String getImageCacheDir() {
        String imageCachePath = getRendererCacheDir() + DEFAULT_IMAGE_TYPE + File.separator;
        File imageCacheDir = new File(imageCachePath);
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return imageCachePath;
    }

    private KeyStore loadClientKeyStore() {
        return loadKeyStore(KEY_STORE_FILE, NO_PASSWORD);
    }

    /**
     * Does nothing unless the socket is connected and the flag is set. Since the task is shared, a
     * new requestId also changes the id a loop that is already running attaches to the frames that
     * follow.
     */
    public void startReceive(long requestId) {
        Logger2.debug(TAG, "start receive Tcp Data");
        if (socket != null && socket.isConnected() && connected) {
            receiveTask.setRequestId(requestId);
            receiveExecutor.submit(receiveTask);
        }
    }

    /**
     * Reads frames for as long as the client stays connected and hands each one to tcpCallback. A
     * null read ends the loop with no further callback, because receiveTcpData has already
     * reported any exception. If the flag drops between frames, DISCONNECTED_CODE is reported
     * once. With no tcpCallback set, nothing is read at all.
     */
    private class ReceiveTask implements Runnable {
        private long requestId;
        private WeakReference<NetworkClient> ownerRef;

        ReceiveTask(NetworkClient network) {
            this.ownerRef = new WeakReference<NetworkClient>(network);
        }

        public void setRequestId(long requestId) {
            this.requestId = requestId;
        }

        @Override
        public void run() {
            if (ownerRef.get() == null) {
                return;
            }
            if (tcpCallback == null) {
                return;
            }
            while (ownerRef.get().connected) {
                byte[] receiveData = ownerRef.get().receiveTcpData(requestId);
                if (receiveData == null) {
                    return;
                }
                tcpCallback.onTcpData(receiveData, requestId);
            }
            tcpCallback.onTcpError(DISCONNECTED_CODE, "TCP connection has disconnected", requestId);
        }
    }

    /**
     * Recomputes the task id the same way download does, so it must be given the same URL string.
     */
    public void cancelDownload2(String resUrl) {
        if (TextUtils.isEmpty(resUrl)) {
            Logger2.error("InsightUtil", "Download Url is invalid");
            return;
        }
        String taskId = String.valueOf(resUrl.hashCode());
        AiDownloadManager.getImpl().cancelDownload(taskId);
    }

    private KeyStore loadTrustStore() {
        return loadKeyStore(TRUST_STORE_FILE, NO_PASSWORD);
    }

    /**
     * If loadTrustStore returns null, init(null) makes the factory use the platform's default
     * trust anchors.
     */
    private TrustManagerFactory createTrustManagerFactory() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(loadTrustStore());
            return trustManagerFactory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs off the caller's thread. Success is reported as onTcpError with CONNECT_SUCCESS and a
     * null message. Only IOExceptions reach the callback; algorithm and key-management failures
     * are just printed, and the caller hears nothing.
     */
    public void connectTcp(final String address, final int port, final long requestId) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger2.debug(TAG, "startTcpConnect");
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Each factory method is evaluated twice, once for the null check and once for
                    // the managers, so each keystore is loaded twice; null managers make
                    // SSLContext use its defaults.
                    sslContext.init(createKeyManagerFactory() == null ? null : createKeyManagerFactory().getKeyManagers(),
                            createTrustManagerFactory() == null ? null : createTrustManagerFactory().getTrustManagers(),
                            null);
                    SSLSocketFactory factory = sslContext.getSocketFactory();
                    socket = factory.createSocket(address, port);
                    socket.setKeepAlive(true);
                    // 100000 ms is 100 s. A read that blocks longer throws SocketTimeoutException,
                    // an IOException but not a SocketException, which receiveTcpData's second
                    // catch handles by marking the connection as dropped.
                    socket.setSoTimeout(100000);
                    // Set before the callback and before startReceive, because startReceive checks
                    // this flag.
                    connected = true;
                    if (tcpCallback != null) {
                        tcpCallback.onTcpError(CONNECT_SUCCESS, null, requestId);
                    }
                    startReceive(requestId);
                } catch (IOException e) {
                    Logger2.error(TAG, "startTcpConnect failed");
                    connected = false;
                    if (tcpCallback != null) {
                        tcpCallback.onTcpError(CONNECT_FAILED_CODE, e.getMessage(), requestId);
                    }
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setHttpCallback(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    public void setTcpCallback(TcpCallback tcpCallback) {
        this.tcpCallback = tcpCallback;
    }

    /**
     * The task id is the URL's hash code as a string, and the file goes to the renderer cache. A
     * non-empty fileExt such as "png" makes completion convert the file into the image cache.
     */
    public void download(String resUrl, String fileExt, long requestId) {
        if (TextUtils.isEmpty(resUrl)) {
            Logger2.error("InsightUtil", "Download Url is invalid");
            return;
        }
        String taskId = String.valueOf(resUrl.hashCode());
        List<String> resUrlList = new ArrayList<>();
        resUrlList.add(resUrl);
        List<String> resDirList = new ArrayList<>();
        resDirList.add(getRendererCacheDir());
        AiDownloadManager.getImpl().startDownload(taskId, resUrlList, resDirList);
        DownloadListener downloadListener = new DownloadListener(this, resUrl, requestId, fileExt);
        AiDownloadManager.getImpl().addDownloadListener(taskId, downloadListener);

    }

    /**
     * The result arrives only through httpCallback, on a background thread.
     */
    public void requestHttp(final String url, final String method, final String headersJson, final String bodyJson, final long requestId) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpRequest(url, method, headersJson, bodyJson, requestId);
            }
        });
    }

    /**
     * When the link is down, the error is reported at once on the caller's thread; otherwise the
     * frame is queued behind earlier sends.
     */
    public void sendTcp(byte[] data, long requestId) {
        if (socket != null && socket.isConnected() && connected) {
            sendExecutor.submit(new SendTask(this, data, requestId));
        } else if (tcpCallback != null) {
            tcpCallback.onTcpError(DISCONNECTED_CODE, "TCP connection has disconnected", requestId);
        }
    }

    private class SendTask implements Runnable {
        private WeakReference<NetworkClient> ownerRef;
        private byte[] data;
        private long requestId;

        SendTask(NetworkClient network, byte[] data, long requestId) {
            this.ownerRef = new WeakReference<NetworkClient>(network);
            this.data = data;
            this.requestId = requestId;
        }

        @Override
        public void run() {
            if (ownerRef.get() == null) {
                return;
            }
            ownerRef.get().sendTcpData(data, requestId);
        }
    }

    /**
     * Not created here; with root "/r" and app id "a1" it gives "/r/a1/RendererDownloadCache/".
     */
    private String getRendererCacheDir() {
        String engineCacheDir = ArConfig.getInstance().getAppId();
        String imageCachePath = FileUtils2.getRootDir(context) +
                File.separator + engineCacheDir + File.separator + RENDERER_CACHE_DIR + File.separator;
        return imageCachePath;
    }

    /**
     * The flag is cleared only if close succeeds. A receive loop blocked in read then gets a
     * SocketException and reports CONNECT_FAILED_CODE rather than DISCONNECTED_CODE.
     */
    public void closeSocket() {
        Logger2.debug(TAG, "shut down socket connection");
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
                connected = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both timeouts are 5 s. Only POST sends headers and a body. headersJson also lets GET choose
     * a decoding charset through its "Decode" key. Any result other than 200 reports the status
     * and response message with null data; a 200 reports the body text with a null message.
     */
    private void sendHttpRequest(String url, String method, String headersJson, String bodyJson, long requestId) {
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                // When there are no headers, the body is sent as JSON by default.
                if (TextUtils.isEmpty(headersJson)) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    try {
                        JSONObject headJson = new JSONObject(headersJson);
                        Iterator<String> iterator = headJson.keys();
                        // An empty object also gets the default; a non-empty one sends only its
                        // own entries, so callers must supply Content-Type themselves.
                        if (iterator.hasNext()) {
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = headJson.getString(key);
                                connection.setRequestProperty(key, value);
                            }
                        } else {
                            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        }
                    } catch (Exception e) {
                    }
                }

                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // The body is always encoded as UTF-8, whatever Content-Type says.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
                writer.write(bodyJson);
                writer.close();
            }

            int responseCode = connection.getResponseCode();
            // Other 2xx codes such as 201 also take this path and return no body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (httpCallback != null) {
                    httpCallback.onHttpResult(responseCode, connection.getResponseMessage(), null, requestId);
                }
                return;
            }

            InputStream inputStream = connection.getInputStream();
            StringBuilder response = new StringBuilder();
            InputStreamReader inputStreamReader = null;
            if ("GET".equals(method)) {
                if (!TextUtils.isEmpty(headersJson)) {
                    try {
                        JSONObject headJson = new JSONObject(headersJson);
                        // A missing "Decode" key throws and an unknown charset name throws as
                        // well; both are caught, and the reader falls back below.
                        String charsetName = headJson.getString("Decode");
                        if (!TextUtils.isEmpty(charsetName)) {
                            inputStreamReader = new InputStreamReader(inputStream, charsetName);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (inputStreamReader == null) {
                // Without a charset name the reader uses the platform default charset.
                inputStreamReader = new InputStreamReader(inputStream);
            }
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            // readLine strips line terminators and each line is rejoined with "\n"; the trim then
            // drops the last one, so "a\r\nb\n" becomes "a\nb".
            while ((line = reader.readLine()) != null) {
                response.append(line).append("\n");
            }

            String responseData = response.toString().trim();
            if (httpCallback != null) {
                httpCallback.onHttpResult(responseCode, null, responseData, requestId);
            }
        } catch (IOException e) {
            // Also a malformed URL or an unknown method, whose exceptions are IOExceptions.
            if (httpCallback != null) {
                httpCallback.onHttpResult(CONNECT_FAILED_CODE, e.getMessage(), null, requestId);
            }
            e.printStackTrace();
        }
    }

    /**
     * Each frame is a 4-byte big-endian length followed by the payload, so 3 bytes go out as 00 00
     * 00 03 plus the data, 7 bytes in all. A failure reports CONNECT_FAILED_CODE but leaves the
     * connected flag as it was.
     */
    private void sendTcpData(byte[] data, long requestId) {
        try {
            OutputStream outputStream = socket.getOutputStream();
            DataOutputStream dos = new DataOutputStream(outputStream);

            dos.writeInt(data.length); // 先写入数据长度
            dos.write(data); // 写入字节数据
            dos.flush();
        } catch (IOException e) {
            Logger2.error(TAG, "send Tcp Data failed");
            if (tcpCallback != null) {
                tcpCallback.onTcpError(CONNECT_FAILED_CODE, "xxxx", requestId);
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns null without a callback when the socket is not connected. Any IOException, including
     * a timeout, EOF or a negative length, clears the flag, reports CONNECT_FAILED_CODE and
     * returns null, which ends the receive loop.
     */
    private byte[] receiveTcpData(long requestId) {
        if (socket != null && socket.isConnected()) {
            try {
                InputStream inputStream = socket.getInputStream();
                DataInputStream dis = new DataInputStream(inputStream);
                int length = dis.readInt(); // 读取数据长度
                return readFrame(dis, length); // 读取指定长度的数据
            } catch (SocketException e) {
                connected = false;
                if (tcpCallback != null) {
                    tcpCallback.onTcpError(CONNECT_FAILED_CODE, e.getMessage(), requestId);
                }
                return null;
            } catch (IOException e) {
                connected = false;
                if (tcpCallback != null) {
                    tcpCallback.onTcpError(CONNECT_FAILED_CODE, e.getMessage(), requestId);
                }
                Logger2.error(TAG, "receive Data failed");
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * A length of 0 returns an empty array and a negative one throws. The buffer starts at no more
     * than 8192 bytes, so a large declared length is not allocated up front. For 20000, reads ask
     * for at most 8192, 8192 and 3616 bytes and continue while short reads leave a remainder. A
     * stream that ends early throws EOFException.
     */
    private static byte[] readFrame(DataInputStream dis, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            int read = dis.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * onTcpError also carries CONNECT_SUCCESS. Calls come from the connect thread, the receive
     * thread or, from sendTcp, the caller's thread.
     */
    public interface TcpCallback {
        void onTcpError(int code, String msg, long requestId);

        void onTcpData(byte[] data, long requestId);
    }

    public interface HttpCallback {
        void onHttpResult(int code, String msg, String data, long requestId);
    }

    /**
     * Progress is the downloader's integer value divided by 100, so 45 arrives as 0.45.
     */
    public interface DownloadCallback {

        void onDownloadProgress(String resUrl, float progress, long requestId);

        void onDownloadComplete(String resUrl, String filePath, long requestId);

        void onDownloadError(String resUrl, String errorCode, String errorMsg, long requestId);
    }

    /**
     * fileName holds the URL passed to download and is reported back as resUrl. The client is
     * reached through a weak reference, so callbacks are skipped once it has been collected.
     */
    private class DownloadListener implements AiFileDownloadListener {
        private long requestId;
        private String fileName;
        private String fileExt;
        private WeakReference<NetworkClient> ownerRef;

        DownloadListener(NetworkClient network, String fileName, long requestId, String fileExt) {
            this.ownerRef = new WeakReference<NetworkClient>(network);
            this.fileName = fileName;
            this.requestId = requestId;
            this.fileExt = fileExt;
        }

        /**
         * Uses fileExt, or "bmp" when it is null, and adds a leading dot when there is none, so
         * "png" becomes ".png" and ".jpg" stays as it is.
         */
        private String getImageExtension() {
            String type;
            if (fileExt != null) {
                type = fileExt;
            } else {
                type = DEFAULT_IMAGE_TYPE;
            }
            if (!type.contains(".")) {
                type = "." + type;
            }
            return type;
        }

        @Override
        public void completed(String taskId) {
            final NetworkClient network = ownerRef.get();
            if (network != null && network.downloadCallback != null) {
                // Assumes the downloader saved the file in the renderer cache under the name
                // derived from the URL.
                String cacheFileName = FileUtils2.getFileName(fileName);
                // 取不到文件名时以任务 id 加当前时间命名
                if (TextUtils.isEmpty(cacheFileName)) {
                    // Falls back to the task id followed by the current time in milliseconds.
                    cacheFileName = EMPTY + taskId + System.currentTimeMillis();
                }
                String filePath = network.getRendererCacheDir() + cacheFileName;
                if (!TextUtils.isEmpty(fileExt)) {
                    final String finalFilePath = filePath;
                    final String finalFileName = cacheFileName;
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String fileType = getImageExtension();
                            String currFileName = finalFileName;
                            if (currFileName != null && currFileName.contains(".")) {
                                // Cuts at the first dot, so "tex.a.jpg" with fileExt "png" becomes
                                // ".../bmp/tex.png".
                                currFileName = currFileName.substring(0, currFileName.indexOf("."));
                            }
                            String targetPath = network.getImageCacheDir() + currFileName + fileType;
                            String convertResult = BitmapUtil.convert(finalFilePath, targetPath);
                            // Reports whatever BitmapUtil.convert returns as the path, on a
                            // background thread.
                            network.downloadCallback.onDownloadComplete(fileName, convertResult, requestId);
                        }
                    });
                } else {
                    network.downloadCallback.onDownloadComplete(fileName, filePath, requestId);
                }

            }
            // Removed whether or not a callback was made, so a collected client or a missing
            // callback leaves no listener behind.
            AiDownloadManager.getImpl().removeDownloadListener(taskId, this);
        }

        @Override
        public void cancel(String taskId) {
            // A cancel is not passed on to downloadCallback.
            AiDownloadManager.getImpl().removeDownloadListener(taskId, this);
        }

        @Override
        public void paused(String taskId) {

        }

        @Override
        public void error(String taskId, int errorCode, String errorMsg) {
            NetworkClient network = ownerRef.get();
            if (network != null && network.downloadCallback != null) {
                // The numeric code reaches the callback as a string.
                network.downloadCallback.onDownloadError(fileName, String.valueOf(errorCode), errorMsg, requestId);
            }
            AiDownloadManager.getImpl().removeDownloadListener(taskId, this);
        }

        @Override
        public void progress(String taskId, int progress) {
            NetworkClient network = ownerRef.get();
            if (network == null) {
                return;
            }
            if (network.downloadCallback != null) {
                network.downloadCallback.onDownloadProgress(fileName, progress / 100.0f, requestId);
            }
        }
    }
}
