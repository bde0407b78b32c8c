// Stand-in for the player SDK's LogTag: the log tag of the player.
package com.alipay.uplayer;

public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
}
