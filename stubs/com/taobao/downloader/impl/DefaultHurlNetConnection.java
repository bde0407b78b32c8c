// Stand-in for the Taobao downloader's default connection: a plain HttpURLConnection.
package com.taobao.downloader.impl;

import com.taobao.downloader.inner.INetConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * openConnection must run first, since every other method uses the connection it creates; read
 * opens the response stream on its first call, and disconnect closes that stream before dropping
 * the connection.
 */
public class DefaultHurlNetConnection implements INetConnection {
    private HttpURLConnection conn;
    private InputStream in;

    @Override
    public void openConnection(String method, String url, int connTimeout, int soTimeout, boolean followRedirects) throws IOException {
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        conn.addRequestProperty(key, value);
    }

    @Override
    public void setBody(String type, byte[] body) throws IOException {
        if (type != null && !type.isEmpty()) {
            conn.addRequestProperty("Content-Type", type);
        }
        if (body != null && body.length > 0) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
    }

    @Override
    public void connect() throws IOException {
        conn.connect();
    }

    @Override
    public String getHeaderField(String key) {
        return conn.getHeaderField(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        if (in == null) {
            in = conn.getInputStream();
        }
        return in.read(buf);
    }

    @Override
    public void disconnect() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        if (conn != null) {
            conn.disconnect();
        }
    }
}
