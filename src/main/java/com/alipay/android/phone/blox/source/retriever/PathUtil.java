/*
 * Treats a path as an asset name unless it contains "sdcard/", "storage/emulated" or the first two
 * segments of the external cache directory path.
 */
package com.alipay.android.phone.blox.source.retriever;

import com.alipay.android.phone.blox.framework.GlobalContext;

public class PathUtil {
    public static boolean isAssertPath(String path) {
        String mainPath = GlobalContext.getApplication().getExternalCacheDir().getAbsolutePath();
        String[] split = mainPath.split("/");
        boolean ret = false;
        if (path.contains("sdcard/") || path.contains("storage/emulated")) {
            ret = true;
        }
        if (split.length > 1) {
            // For an absolute cache path split[0] is empty, so the text checked is "/" plus the
            // first directory name.
            ret = ret | path.contains(split[0] + "/" + split[1]);
        }
        return !ret;
    }
}
