// Stand-in for the mPaaS multimedia SDK's AudioUtils: takes audio focus from other apps while a
// video plays and gives it back afterwards.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.content.Context;
import android.media.AudioManager;

import com.alipay.xmedia.common.biz.utils.AppUtils;

public class AudioUtils {
    private static final AudioManager.OnAudioFocusChangeListener FOCUS = focusChange -> { };

    private static AudioManager audioManager() {
        return (AudioManager) AppUtils.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean pauseSystemAudio() {
        return audioManager().requestAudioFocus(FOCUS, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean resumeSystemAudio() {
        return audioManager().abandonAudioFocus(FOCUS) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
