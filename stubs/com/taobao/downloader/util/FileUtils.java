// Stand-in for the Taobao downloader's file helper: free space where a download is kept.
package com.taobao.downloader.util;

import java.io.File;

public class FileUtils {
    public static long getFreeSpaceBytes(String path) {
        File f = new File(path);
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : f.getUsableSpace();
    }
}
