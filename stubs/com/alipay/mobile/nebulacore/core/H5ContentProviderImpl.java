// Stand-in for the H5 container's content provider of a session: files of installed offline packages.
package com.alipay.mobile.nebulacore.core;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceResponse;

import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class H5ContentProviderImpl {

    private final Bundle params;

    public H5ContentProviderImpl(Bundle params) {
        this.params = params;
    }

    /**
     * The file of an installed package that the URL names (https://&lt;appId&gt;.&lt;vhost&gt;/path), or null when no
     * installed package holds it.
     */
    public WebResourceResponse getLocalResource(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || uri.getPath() == null) {
            return null;
        }
        int dot = host.indexOf('.');
        String appId = dot > 0 ? host.substring(0, dot) : host;
        File root = H5AppProviderImpl.getInstance().getInstallDir(appId);
        if (root == null) {
            return null;
        }
        File file = new File(root, uri.getPath());
        if (!file.isFile()) {
            return null;
        }
        try {
            return new WebResourceResponse(mimeOf(file.getName()), "utf-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static String mimeOf(String name) {
        if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".css")) {
            return "text/css";
        } else if (name.endsWith(".html")) {
            return "text/html";
        } else if (name.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }

    public Bundle getParams() {
        return params;
    }
}
