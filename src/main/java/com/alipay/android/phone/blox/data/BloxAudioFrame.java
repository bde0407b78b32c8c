/*
 * Wraps a MediaFrame together with its AudioInfo, and builds two kinds of filler frame: an empty
 * marker that carries only a timestamp, and a zero-filled PCM frame of a given length.
 */
package com.alipay.android.phone.blox.data;

import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.nio.ByteBuffer;

public class BloxAudioFrame {
    public AudioInfo audioInfo;
    public MediaFrame mediaFrame;
    private boolean empty = false;

    public BloxAudioFrame(MediaFrame mediaFrame, AudioInfo audioInfo) {
        this.mediaFrame = mediaFrame;
        this.audioInfo = audioInfo;
    }

    public static BloxAudioFrame obtainEmpty(long timeStamp) {
        MediaFrame emptyMF = new MediaFrame();
        emptyMF.timeStamp = timeStamp;
        // AudioInfo stays null and no data is attached, so isEmpty is the only way to tell this
        // marker apart.
        BloxAudioFrame empty = new BloxAudioFrame(emptyMF, null);
        empty.empty = true;
        return empty;
    }

    public static BloxAudioFrame obtainSilentFrame(long duration, AudioInfo audioInfo) {
        MediaFrame mf = new MediaFrame();
        int bitNum = audioInfo.numberOfChannel * 2;
        // Assumes two bytes per sample per channel, with duration in milliseconds. For example,
        // 44100 Hz, 2 channels and 3 ms give 44100*3*4/1000 = 529 bytes, which the next step trims
        // to 528 so that no partial sample frame remains.
        int frameSize = (int) (audioInfo.sampleRate * duration * bitNum / 1000);
        //对齐到完整的采样帧
        frameSize = frameSize / bitNum * bitNum;
        mf.mediaType = Data.MediaType.AUDIO;
        mf.data = ByteBuffer.wrap(new byte[frameSize]);
        mf.length = frameSize;
        mf.type = Data.FrameType.FRAME_TYPE_KEY;

        return new BloxAudioFrame(mf, audioInfo);
    }

    public boolean isEmpty() {
        return empty;
    }
}
