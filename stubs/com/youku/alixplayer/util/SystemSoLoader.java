// Stand-in for the AliX player's SystemSoLoader: loads a native library of the player.
package com.youku.alixplayer.util;

public class SystemSoLoader {
    public static void load(String libName) {
        System.loadLibrary(libName);
    }
}
