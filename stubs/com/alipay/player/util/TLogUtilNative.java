// Stand-in for the player SDK's TLogUtilNative: the player's log line goes to android.util.Log.
package com.alipay.player.util;

import android.util.Log;

public class TLogUtilNative {
    public static void aliplayerLog(String msg) {
        Log.d("aliplayer", String.valueOf(msg));
    }
}
