// Stand-in for the cloud-game SDK's HTTP sender: HttpURLConnection, GET without a body, POST with
// one. The resolved ip is not used: the URL's host is connected as named.
package com.alibaba.cloudgame.plugin.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequestSender {
    public HttpResponse send(String url, String ip, Map<String, String> headers) {
        return send(url, ip, null, null, headers);
    }

    public HttpResponse send(String url, String ip, String data, String contentType, Map<String, String> headers) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(data.getBytes(StandardCharsets.UTF_8));
                }
            }
            response.statusCode = conn.getResponseCode();
            try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                response.data = out.toByteArray();
            }
        } catch (Exception e) {
            response.error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
