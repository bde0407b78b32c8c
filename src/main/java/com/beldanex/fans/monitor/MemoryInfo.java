/*
 * Takes a fixed snapshot of three byte counts: the heap the Java runtime currently holds, and the
 * device's available and total memory as reported by ActivityManager. The getters return them
 * widened to double.
 */
package com.beldanex.fans.monitor;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryInfo {

    private final long currentMemory;
    private final long availableMemory;
    private final long totalMemory;

    private MemoryInfo(long currentMemory, long availableMemory, long totalMemory) {
        this.currentMemory = currentMemory;
        this.availableMemory = availableMemory;
        this.totalMemory = totalMemory;
    }

    public static MemoryInfo obtain(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return new MemoryInfo(getMemory(), mi.availMem, mi.totalMem);
    }

    public double getCurrentMemory() {
        return currentMemory;
    }

    public double getAvailableMemory() {
        return availableMemory;
    }

    public double getTotalMemory() {
        return totalMemory;
    }

    private static long getMemory() {

        Runtime rt = Runtime.getRuntime();

        // Runtime.totalMemory is the heap the runtime has reserved so far, free space included, in
        // bytes; it is not the amount in use.
        return rt.totalMemory();
    }

}
