/*
 * Defines track type codes as bit values so that one int can mark audio, video or both.
 */
package com.alipay.xmedia.base.media;

import android.text.TextUtils;

public class MediaType {

    /**
     * 未知轨道
     */
    public static final int UNKNOWN = 0x00;
    /**
     * 视频轨道
     */
    public static final int VIDEO   = 0x01;
    /**
     * 音频轨道
     */
    public static final int AUDIO   = 0x02;

    /**
     * Builds a short label: AUDIO gives A, VIDEO gives V, 3 gives AV, and 0 gives U.
     */
    public static String getSimpleName(int type) {
        String names = "";
        if (hasAudio(type)) {
            names += "A";
        }
        if (hasVideo(type)) {
            names += "V";
        }
        if (TextUtils.isEmpty(names)) {
            names = "U";
        }
        return names;
    }

    /**
     * Uses a bit test, so 3 also counts as having audio.
     */
    public static boolean hasAudio(int type) {
        return (type & AUDIO) != 0;
    }

    public static boolean hasVideo(int type) {
        return (type & VIDEO) != 0;
    }
}
