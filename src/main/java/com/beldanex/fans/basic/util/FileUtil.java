/*
 * Measures and empties the app's internal cache directory and, when the system provides one, the
 * external one. Both public methods get that list from cacheDirs and walk it recursively: sizeOf
 * sums file lengths, and delete removes children depth-first before their parent.
 */
package com.beldanex.fans.basic.util;

import android.content.Context;

import java.io.File;

/**
 * Size and cleaning of the app's cache: the internal cache dir and, when present, the external
 * one. Sizes are in bytes, as StringUtil.formatCacheSize reads them.
 */
public class FileUtil {

    public static int getAppCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        // The byte total is capped at Integer.MAX_VALUE instead of wrapping to a negative number;
        // for example, 3 GB of cache reports about 2 GB.
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /**
     * Deletes what the cache dirs hold; the dirs themselves stay.
     */
    public static void cleanCacheFile(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            // listFiles returns null for a missing or unreadable directory, which is then skipped.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static File[] cacheDirs(Context context) {
        if (context == null) {
            return new File[0];
        }
        File external = context.getExternalCacheDir();
        return external == null ? new File[]{context.getCacheDir()}
                : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Children go first because File.delete fails on a non-empty directory; a delete that
        // fails is ignored.
        file.delete();
    }
}
