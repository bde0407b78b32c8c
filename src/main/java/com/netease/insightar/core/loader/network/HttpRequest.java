/*
 * Fetches the algorithm package list. send returns a RequestHandle at once and does the network
 * work on the net executor pool, reporting the outcome to the listener on that worker thread. The
 * body, {"header": ..., "device": ...}, is posted to the configured API domain plus
 * ALGO_LIST_PATH. post turns an HTTP status other than 200 into an IOException; after that, the
 * code field of the JSON answer decides between failure and parsing the result array.
 */
package com.netease.insightar.core.loader.network;

import com.netease.insightar.base.net.callback.RequestListener;
import com.netease.insightar.base.util.thread.BackgroundExecutor;
import com.netease.insightar.base.util.thread.ExecutorPools;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.data.request.RequestHandle;
import com.netease.insightar.core.loader.model.request.DeviceInfo2;
import com.netease.insightar.core.loader.model.request.RequestBuilder;
import com.netease.insightar.core.loader.model.response.AlgoPackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The request for the algorithm package list: the signed header and the device go to the AR
 * service's API domain as JSON; the answer's result array becomes AlgoPackage[].
 */
public class HttpRequest {
    static final String ALGO_LIST_PATH = "/api/v1/algo/list";
    /**
     * 10000 ms, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    private final RequestBuilder header;
    private final DeviceInfo2 device;
    private final long time;

    public HttpRequest(RequestBuilder header, DeviceInfo2 device, long time) {
        this.header = header;
        this.device = device;
        this.time = time;
    }

    public RequestHandle send(final RequestListener listener) {
        // The handle exists before the work is queued, so the caller holds the same instance the
        // listener later receives.
        final RequestHandle handle = new RequestHandle(ALGO_LIST_PATH, time);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String domain = ArConfig.getInstance().getHttpApiDomain();
                // Without an API domain nothing is sent; the failure uses -1 and the same text as
                // BaseLoader's unavailable error.
                if (domain == null) {
                    listener.onRequestFailed(handle, -1, "ar service unavailable");
                    return;
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("header", header.toJson());
                    body.put("device", device.toJson());
                    JSONObject answer = new JSONObject(post(domain + ALGO_LIST_PATH, body.toString()));
                    // A missing code reads as -1 and so fails, like any code other than 200.
                    int code = answer.optInt("code", -1);
                    if (code != 200) {
                        listener.onRequestFailed(handle, code, answer.optString("message"));
                        return;
                    }
                    JSONArray result = answer.optJSONArray("result");
                    // A code of 200 with no result array gives success with null, not an empty
                    // array.
                    listener.onRequestSuccess(handle, result == null ? null : parse(result));
                } catch (IOException e) {
                    listener.onRequestFailed(handle, -100, e.getMessage());
                } catch (JSONException e) {
                    listener.onRequestFailed(handle, -103, e.getMessage());
                }
            }
        }, ExecutorPools.net);
        return handle;
    }

    private static AlgoPackage[] parse(JSONArray array) throws JSONException {
        AlgoPackage[] packages = new AlgoPackage[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // category and url are required: getInt and getString throw, which fails the whole
            // list with -103. id and version default to 0 and name to empty text.
            packages[i] = new AlgoPackage(o.optLong("id"), o.getInt("category"), o.optInt("version"),
                    o.optString("name"), o.getString("url"));
        }
        return packages;
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status but 200, other 2xx codes included, becomes an IOException, which send
            // reports as -100.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // disconnect runs on every path, after the try-with-resources blocks have closed the
            // streams.
            connection.disconnect();
        }
    }
}
