/*
 * Decodes the audio track of the file named by the BgmParam config into frames on the "AUDIO"
 * output, and reports progress and failures on optional outputs. The "start" and "stop" options
 * are queued and only run inside onExecute, so decoder open and close happen on the execute path.
 * startDecode opens the stream, resets the counters and emits the first frame. After that, each
 * pop on the DECODE_NEXT_AUDIO input pulls one more frame. mDuration, mPtsOffset and mEOS carry
 * state between decode calls, which handle looping, the play-duration cutoff and the single end
 * frame.
 */
package com.alipay.android.phone.blox.source;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.BgmParam;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.mediaio.MediaInputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * Options must arrive as "config" before "start", because startDecode reads mParam and
 * mAudioWeight when it runs.
 */
public class BloxAudioDecodeSource extends BloxBaseFunctor {

    private static final String TAG = "BloxAudioDecodeSource";

    private static final String SYNC_TAG = "DECODE_NEXT_AUDIO";
    private static final String FAILED_TAG = "FAILED";
    private static final String PROGRESS_TAG = "PROGRESS";

    private static final long TIME_BASE = 1000L;

    /**
     * These flags are set once in onInitialize from how the graph is wired, and they gate which
     * inputs are read and which outputs are written.
     */
    private boolean mHasSyncTag = false;
    private boolean mHasFailTag = false;
    private boolean mHasProgressTag = false;

    private BgmParam mParam;
    private AudioInfo mAudioInfo;
    private MediaInputStream mInputStream;

    private float mAudioWeight = 1.0f;
    /**
     * mDuration is the sum of the durations of the frames emitted so far. mPtsOffset is the value
     * mDuration had at the last rewind, and it is added to the pts of frames read after that
     * rewind.
     */
    private long mAudioFrameIndex = 0L;
    private long mDuration = 0L;
    private long mPtsOffset = 0L;
    private boolean mEOS = false;


    @Override public boolean onExecute(FunctorContext functorContext) throws FunctorContextInvalidException {
        // Queued start and stop tasks run before the sync check, so a start and a sync arriving in
        // the same pass still produce their frames in order.
        excuteQueueTask();

        // 同步模式，每次同步等待上游数据过来开始解码下一帧
        if (mHasSyncTag && mFunctorContext.popInput(SYNC_TAG, 0)) {
            // In the shown code, decode is reached only from here and from startDecode, so without
            // a wired sync input only the first frame is produced.
            decode();
        }

        return true;
    }

    @Override public boolean onInitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        mHasSyncTag = functorContext.inputEntryNum(SYNC_TAG) > 0;
        mHasProgressTag = functorContext.outputEntryNum(PROGRESS_TAG) > 0;
        mHasFailTag = functorContext.outputEntryNum(FAILED_TAG) > 0;
        BloxLog.LogD(TAG, "syncTag = " + mHasSyncTag
                            + " failedTag = " + mHasFailTag
                            + " progressTag = " + mHasProgressTag);

        return true;
    }

    @Override public boolean onUninitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        stopDecode();

        return true;
    }

    @Override public void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);

        if ("start".equals(key)) {
            addQueueTask(new Runnable() {
                @Override public void run() {
                    startDecode();
                }
            });
        } else if ("stop".equals(key)) {
            addQueueTask(new Runnable() {
                @Override public void run() {
                    stopDecode();
                }
            });
        } else if ("audioWeight".equals(key)) {
            try {
                // The parsed weight only reaches frames through the AudioInfo built by the next
                // startDecode, so a change while running has no effect until a restart. A value
                // that fails to parse leaves the old weight in place.
                mAudioWeight = Float.parseFloat(value.toString());
            } catch (Throwable t) {
                BloxLog.LogE(TAG, "parse audioWeight error", t);
            }
        } else if ("config".equals(key) && value instanceof BgmParam) {
            mParam = (BgmParam) value;
        }
    }

    private synchronized void startDecode() {
        try {
            BloxLog.LogD(TAG, "startDecode decodeParam = " + mParam);

            if (mParam == null || TextUtils.isEmpty(mParam.bgmPath())) {
                BloxLog.LogE(TAG, "startDecode error, invalid param");
                notifyError(-1000, "Decoder init error");
                return;
            }

            // A second start closes the open stream before opening a new one, so only one
            // MediaInputStream is ever held.
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }

            MediaInputStream.Options options = new MediaInputStream.Options();
            options.type = 2;

            mInputStream = new MediaInputStream();
            if (!mInputStream.open(mParam.bgmPath(), options)) {
                BloxLog.LogE(TAG, "startDecode error, open decoder failed");
                notifyError(-1001, "Decoder start error");
                return;
            }

            SparseArray<MediaInfo> streamInfo = mInputStream.getStreamInfo();
            // Every stream whose type matches is visited, so when several match, the last one's
            // sample rate and channel count win.
            for (int i = 0; i < streamInfo.size(); i++) {
                MediaInfo mediaInfo = streamInfo.valueAt(i);
                if (mediaInfo.type == 2) {
                    mAudioInfo = new AudioInfo(mediaInfo.sampleRate,
                            mediaInfo.channelCount, mAudioWeight);
                    BloxLog.LogD(TAG, "startDecode AudioInfo = " + mAudioInfo);
                }
            }
            if (mAudioInfo == null) {
                BloxLog.LogE(TAG, "startDecode error, get audio info failed");
                notifyError(-1001, "Decoder start error");
                return;
            }

            // Counters are reset only after the stream and audio info are valid, so a failed start
            // leaves the previous run's values untouched.
            mAudioFrameIndex = 0L;
            mDuration = 0L;
            mPtsOffset = 0L;
            mEOS = false;

            decode();
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "startDecode error", t);
            notifyError(-1001, "Decoder start error");
        }
    }

    private synchronized void stopDecode() {
        BloxLog.LogD(TAG, "stopDecode");

        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "stopDecode error", t);
        }
    }

    private void decode() {
        if (mInputStream == null) {
            BloxLog.LogE(TAG, "decode error, decoder not created");
            notifyError(-1002, "Decode failed");
            return;
        }

        // 停止条件
        if (mEOS || mDuration * 1000L >= mParam.playDuration()) {
            // The end frame is emitted once. Later calls just return, so extra sync pops after the
            // end are harmless.
            if (!mEOS) {
                BloxLog.LogD(TAG, "read eos frame, out of play duration:["
                        + mDuration * 1000L + "," + mParam.playDuration() + "]");
                MediaBuffer eosBuffer = new MediaBuffer();
                mFunctorContext.setOuputAudioFrame("AUDIO", convert(eosBuffer));
                mEOS = true;
            }
            return;
        }

        // 开始解码
        MediaBuffer mediaBuffer = mInputStream.readNextFrame();
        if (mediaBuffer == null) {
            BloxLog.LogE(TAG, "decode error, read invalid frame");
            notifyError(-1002, "Decode failed");
            return;
        }

        // EOF
        if (mediaBuffer.flags == -1) {
            // 需要循环，seek到开始处
            if (mParam.isLoop()) {
                BloxLog.LogD(TAG, "read eos frame, rewind");
                // Seeking to the cut start divided by TIME_BASE restarts at the cut section, or at
                // 0 when there is no cut. mPtsOffset is then set to mDuration so that timestamps
                // keep rising: if 3000 has been emitted, the next frame's pts of 0 becomes 3000.
                // The recursive call fetches that frame immediately, so the sync pop still yields
                // a real frame.
                mInputStream.seek(mParam.needCut() ? mParam.cutSection().start / TIME_BASE : 0L);
                mPtsOffset = mDuration;
                decode();
            } else {
                BloxLog.LogD(TAG, "read eos frame, play duration:["
                        + mDuration * 1000L + "," + mParam.playDuration() + "]");
                mFunctorContext.setOuputAudioFrame("AUDIO", convert(mediaBuffer));
                mEOS = true;
            }
        } else {
            // 修改pts
            mAudioFrameIndex++;
            mediaBuffer.pts += mPtsOffset;
            BloxLog.LogD(TAG, "AUDIO:[decode audio] , frameIndex = " + mAudioFrameIndex
                    + " pts:" + mediaBuffer.pts);

            mDuration += mediaBuffer.duration;
            BloxAudioFrame audioFrame = convert(mediaBuffer);
            mFunctorContext.setOuputAudioFrame("AUDIO", audioFrame);
        }

        // 计算当前输出帧进度 minValue(parse到的时长/播放时长, 1)
        calcProgress();
    }

    private void calcProgress() {
        // Example: with mDuration 2500 and playDuration 10,000,000, progress is 0.25. The min caps
        // it at 1 once the duration is passed.
        float progress = Math.min(mDuration * 1.0f * 1000 / mParam.playDuration(), 1.0f);

        if (mHasProgressTag) {
            BloxLog.LogD(TAG, "decode progress:" + progress);
            mFunctorContext.setOutputFloat(PROGRESS_TAG, progress);
        }
    }

    private BloxAudioFrame convert(MediaBuffer mediaBuffer) {
        MediaFrame audioFrame = new MediaFrame();
        audioFrame.mediaType = Data.MediaType.AUDIO;
        // The frame timestamp is the buffer pts times 1000. forceEnd and the END frame type are
        // set only for the flags value of -1, and every other buffer is marked as a KEY frame.
        audioFrame.timeStamp = mediaBuffer.pts * 1000L;
        audioFrame.flag = mediaBuffer.flags;
        audioFrame.length = mediaBuffer.size;
        audioFrame.data = mediaBuffer.data;
        audioFrame.forceEnd = mediaBuffer.flags == -1;
        audioFrame.type = mediaBuffer.flags == -1 ? Data.FrameType.FRAME_TYPE_END
                : Data.FrameType.FRAME_TYPE_KEY;

        return new BloxAudioFrame(audioFrame, mAudioInfo);
    }

    private void notifyError(final int code, final String msg) {
        // Without a wired FAILED output, errors are dropped here and are seen only in the log
        // lines before each call.
        if (mHasFailTag) {
            Map<String, Object> errorData = new HashMap<>();
            errorData.put("code", code);
            errorData.put("msg", msg);
            mFunctorContext.setOutputObject(FAILED_TAG, errorData);
        }
    }
}
