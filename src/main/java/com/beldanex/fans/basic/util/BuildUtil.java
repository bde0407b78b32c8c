/*
 * What kind of build runs: debug builds are the debuggable ones (AppContextHolder reads the flag
 * from the application info at start); test builds are the debug ones too, as no other channel
 * marks them.
 */
package com.beldanex.fans.basic.util;

public class BuildUtil {

    public static boolean isDebug() {
        return AppContextHolder.debuggable;
    }

    public static boolean isDebugBuild() {
        return AppContextHolder.debuggable;
    }

    public static boolean isTestBuild() {
        return AppContextHolder.debuggable;
    }
}
