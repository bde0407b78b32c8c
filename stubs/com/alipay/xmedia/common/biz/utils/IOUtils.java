// Stand-in for the xmedia SDK's IOUtils: closes streams without throwing.
package com.alipay.xmedia.common.biz.utils;

import java.io.Closeable;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
