package com.beldanex.fans.remas.util;

import java.util.Locale;

/**
 * Byte counts turned into larger units.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    /**
     * @param unit bytes per unit, e.g. 1048576 for MB
     */
    public static double byteToMemorySize(long byteSize, int unit) {
        if (byteSize < 0) return -1;
        return (double) byteSize / unit;
    }

    public static String byteToMemorySizeStrPrecisionTwo(long byteSize, int unit) {
        return String.format(Locale.US, "%.2f", byteToMemorySize(byteSize, unit));
    }
}
