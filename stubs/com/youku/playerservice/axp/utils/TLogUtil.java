// Stand-in for the Youku player service's TLogUtil: the playback log channel.
package com.youku.playerservice.axp.utils;

import android.util.Log;

public class TLogUtil {
    public static void playLog(String msg) {
        Log.i("YKPlayLog", String.valueOf(msg));
    }
}
