package com.beldanex.fans.basic.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Space on the device's storage, in MB; -1 when it cannot be read.
 */
public class StorageUtils {
    private static final long MB = 1024 * 1024;

    private static File dir(boolean internal) {
        if (internal || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getDataDirectory();
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Whether the internal storage, where scores and metrics are kept, can be read.
     */
    public static boolean isAvailable() {
        return getAvailableSpaceMb(true) >= 0;
    }

    /**
     * Space the app may still write, in MB.
     */
    public static int getAvailableSpaceMb(boolean internal) {
        try {
            StatFs stat = new StatFs(dir(internal).getPath());
            return (int) (stat.getAvailableBytes() / MB);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Free space of the internal storage, in MB.
     */
    public static long getFreeStorage() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getFreeBytes() / MB;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Size of the internal storage, in MB.
     */
    public static long getTotalStorage() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Whether the app runs as a 64-bit process, so it loads the 64-bit native libraries.
     */
    public static boolean is64Bit() {
        return android.os.Process.is64Bit();
    }
}
