/*
 * Implements the downloader's network connection over HttpURLConnection, and can send the request
 * to an IP address looked up for the URL instead of to its host. openConnection must be called
 * first, because it creates the connection that addRequestProperty, setBody, connect,
 * getHeaderField, getResponseCode and read all use. read opens a buffered response stream on its
 * first call, and disconnect closes that stream and then the connection.
 */
package com.alibaba.cloudgame.plugin.download;

import android.text.TextUtils;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.CGHostnameVerifier;
import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.util.LoaderUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CGNetConnection implements INetConnection {

    private static final String TAG = "CGDownloaderHelper";

    private HttpURLConnection mHttpURLConnection;
    private InputStream mInputStream;
    private String requestURL;
    private String requestMethod;
    private String targetUrl;

    public static String encodeIp(String ip) {
        if (isIp(ip) && ip.contains(":") && !ip.contains("[")) {
            return String.format("[%s]", ip);

        }
        return ip;
    }

    /**
     * Judges by shape only: a non-empty value counts as an address if it begins with a digit or
     * contains a colon. Null and empty values return false.
     */
    public static boolean isIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // ipv4
            char f = ip.charAt(0);
            if (Character.isDigit(f)) {
                return true;
            }
            if (ip.contains(":")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void disconnect() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "" + e.getMessage());
            }
        }
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
        }
    }

    public InputStream getInputStream() {
        return this.mInputStream;
    }

    @Override
    public void openConnection(String method, String url, int connTimeout, int soTimeout, boolean followRedirects) throws IOException {
        requestURL = url;
        URL mUrl = new URL(url);
        String urlHost = mUrl.getHost();
        this.requestMethod = method;
        String ip = "";
        if (ACGGamePaaSService.getCGPluginManager() != null) {
            ip = ACGGamePaaSService.getCGPluginManager().getDownloadIpByUrl(url);
            ip = encodeIp(ip);
        }

        // The URL is used as given when there is no plugin manager or when it returns no IP.
        if (TextUtils.isEmpty(ip)) {
            // use url
            targetUrl = url;
            mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
        } else {
            targetUrl = url.replaceFirst(urlHost, ip);
            mHttpURLConnection = (HttpURLConnection) new URL(targetUrl).openConnection();
        }

        LogUtil.e("openConnection", "targetUrl=" + targetUrl + ",url = " + url);

        // The protocol comes from the original URL, so an HTTPS request sent to an IP still gets
        // CGHostnameVerifier for its host name check.
        if ("https".equals(mUrl.getProtocol())) {
            HttpsURLConnection conn1 = (HttpsURLConnection) mHttpURLConnection;
            conn1.setHostnameVerifier(new CGHostnameVerifier());
        }
        // The Host header carries the original host name, so the request still names that host
        // when it is sent to an IP.
        addRequestProperty("Host", mUrl.getHost());
        mHttpURLConnection.setRequestMethod(method);
        mHttpURLConnection.setUseCaches(false);
        mHttpURLConnection.setDoInput(true);
        mHttpURLConnection.setConnectTimeout(connTimeout);
        mHttpURLConnection.setReadTimeout(soTimeout);
        mHttpURLConnection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        this.mHttpURLConnection.addRequestProperty(key, value);
    }

    @Override
    public void setBody(String type, byte[] body) throws IOException {
        if (!TextUtils.isEmpty(type)) {
            this.mHttpURLConnection.addRequestProperty("Content-Type", type);
        }
        // setDoOutput must be set before getOutputStream is called. A null or empty body writes
        // nothing, and the stream is closed here after flushing.
        if (body != null && body.length > 0) {
            this.mHttpURLConnection.setDoOutput(true);
            DataOutputStream outputStream = new DataOutputStream(mHttpURLConnection.getOutputStream());
            outputStream.write(body);
            outputStream.flush();
            LoaderUtil.close(outputStream);
        }

    }

    @Override
    public void connect() throws IOException {
        this.mHttpURLConnection.connect();
    }

    @Override
    public String getHeaderField(String key) {
        return this.mHttpURLConnection.getHeaderField(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        return this.mHttpURLConnection.getResponseCode();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        // The response stream is wrapped once, on the first read, and then reused. read returns -1
        // at end of stream, as InputStream does.
        if (this.mInputStream == null) {
            InputStream is = this.mHttpURLConnection.getInputStream();
            if (is == null) {
                throw new IOException("getInputStream is null");
            }
            this.mInputStream = new BufferedInputStream(is, LoaderEngine.DEFAULT_BUFFER_SIZE);
        }
        return this.mInputStream.read(buf);
    }

}
