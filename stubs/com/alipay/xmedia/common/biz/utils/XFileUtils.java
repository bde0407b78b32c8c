// Stand-in for the xmedia SDK's XFileUtils: file checks and deletion.
package com.alipay.xmedia.common.biz.utils;

import java.io.File;

public class XFileUtils {
    /** True when the path names an existing regular file. */
    public static boolean checkFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
