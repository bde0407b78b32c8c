// Stand-in for the player SDK's SysLoadLibsUtil: loads a native library of the player.
package com.alipay.player.util;

public class SysLoadLibsUtil {
    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
