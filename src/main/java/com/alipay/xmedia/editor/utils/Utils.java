/*
 * Copies track properties from a MediaFormat into a VideoInfo, writing only the video fields or
 * only the audio fields depending on the MediaType given. The private getters turn a missing key
 * or any thrown error into 0, so a caller can fill one VideoInfo from each track in turn without
 * checks.
 */
package com.alipay.xmedia.editor.utils;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.VideoInfo;

public class Utils {

    private Utils() {
    }

    public static void assignProperity(Data.MediaType type, VideoInfo info, MediaFormat format) {
        // Calling this once per track fills both halves of info; a type other than VIDEO or AUDIO
        // leaves info untouched, and a null type throws NullPointerException from the switch.
        switch (type) {
            case VIDEO:  // video
                info.width = getIntProperty(format, MediaFormat.KEY_WIDTH);
                info.height = getIntProperty(format, MediaFormat.KEY_HEIGHT);
                info.videoMaxInputSize = getIntProperty(format, MediaFormat.KEY_MAX_INPUT_SIZE);
                info.videoDuration = getLongProperty(format, MediaFormat.KEY_DURATION);    // 单位us
                info.rotation = getIntProperty(format, MediaFormat.KEY_ROTATION);
                info.iFrameInterval = getIntProperty(format, MediaFormat.KEY_I_FRAME_INTERVAL);
                info.frameRate = getIntProperty(format, MediaFormat.KEY_FRAME_RATE);
                // The bit rate is read as an int and widened to the long field.
                info.videoBitRate = getIntProperty(format, MediaFormat.KEY_BIT_RATE);
                break;
            case AUDIO:  // audio
                info.sampleRate = getIntProperty(format, MediaFormat.KEY_SAMPLE_RATE);
                info.numberOfChannel = getIntProperty(format, MediaFormat.KEY_CHANNEL_COUNT);
                info.audioDuration = getLongProperty(format, MediaFormat.KEY_DURATION); // 单位us
                info.audioMaxInputSize = getIntProperty(format, MediaFormat.KEY_MAX_INPUT_SIZE);
                info.audioBitRate = getIntProperty(format, MediaFormat.KEY_BIT_RATE);
                break;
        }
    }

    private static int getIntProperty(MediaFormat format, String name) {
        int ret = 0;
        try {
            // MediaFormat throws when a key is absent or stored under another type, so the catch,
            // not the null check, is what turns those cases into 0.
            Integer value = format.getInteger(name);
            if (value != null) {
                ret = value;
            }
        } catch (Throwable ignore) {
        }

        return ret;
    }

    private static long getLongProperty(MediaFormat format, String name) {
        long ret = 0;
        try {
            // Uses the same fallback as getIntProperty: a missing duration yields 0, which
            // VideoInfo.duration() then treats as shorter than any real track.
            Long value = format.getLong(name);
            if (value != null) {
                ret = value;
            }
        } catch (Throwable ignore) {
        }

        return ret;
    }
}
