// Stand-in for the mPaaS multimedia SDK's PathUtils: tells local files, http/rtmp urls, H5 local
// resources and media-cloud file ids apart, and names a pipe for an open descriptor.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {
    private static final String FILE_SCHEME = "file://";
    private static final String H5_RESOURCE = "https://resource/";
    private static final String H5_SUFFIX = ".video";

    public static File extractFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String p = path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path;
        if (!p.startsWith("/")) {
            return null;
        }
        File f = new File(p);
        return f.exists() ? f : null;
    }

    public static boolean isLocalFile(String path) {
        return path != null && (path.startsWith("/") || path.startsWith(FILE_SCHEME));
    }

    public static boolean isHttp(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public static boolean isRtmp(String path) {
        return path != null && path.startsWith("rtmp://");
    }

    public static boolean isH5Resource(String path) {
        return path != null && path.startsWith(H5_RESOURCE) && path.endsWith(H5_SUFFIX);
    }

    public static String extractLocalId(String path) {
        if (!isH5Resource(path)) {
            return path;
        }
        return path.substring(H5_RESOURCE.length(), path.length() - H5_SUFFIX.length());
    }

    public static String apUrlToFilePath(String path) {
        return extractLocalId(path);
    }

    /** A media-cloud file id: neither a local path nor a url. */
    public static boolean isDjangoPath(String path) {
        return !TextUtils.isEmpty(path) && !isLocalFile(path) && !path.contains("://");
    }

    public static String genPipePath(int fd) {
        return "pipe:" + fd;
    }
}
