/*
 * Forwards playback log messages unchanged to TLogUtil.playLog through one static helper.
 */
package com.youku.youkuplayer.util;

import com.youku.playerservice.axp.utils.TLogUtil;

public class PlayerTLog {
    public static void playLog(String msg) {
        TLogUtil.playLog(msg);
    }
}
