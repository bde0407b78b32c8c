/*
 * Supplies audio frames to native code on demand, one call per timestamp, either by reading a
 * media file from a start offset or by generating silent frames. retrieveFrame opens the file
 * lazily on its first call. It then maps the requested timestamp into the file, rewinding to the
 * offset each time the timestamp crosses another multiple of the playable length. A new packet is
 * read only once the previous packet's end has been passed. Silent frames are produced when silent
 * mode is requested, when the file cannot be opened, or when a non-looping clip has run past its
 * end; nativeRelease closes the stream.
 */
package com.alipay.android.phone.blox.source.retriever;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.SparseArray;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.android.phone.blox.framework.InvokeByNative;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.mediaio.MediaInputStream;

/**
 * 音频Retriever
 *
 */
public class BloxAudioRetriever {
    private static final String TAG = "BloxAudioRetriever";
    private String mAudioPath;
    private boolean mVaild = false;
    private boolean mInited = false;
    private MediaInputStream mMediaInput;
    private MediaInfo mMediaInfo;
    private AudioInfo mAudioInfo;
    private static final long TIME_BASE = 1000;

    /**
     * Start position in the media. The opened stream is sought here and every loop rewinds to it,
     * so the playable length is the media duration minus this value.
     */
    private int mOffset = 0;
    private int mDuration = 0;
    /**
     * End time (pts plus duration) of the last packet read. Requests that map before it get null,
     * so a packet is not read twice for the same span.
     */
    private long mNextFramePts = 0;
    /**
     * Number of complete passes through the playable range seen so far; a change in this count
     * triggers a rewind to mOffset.
     */
    private int mLoopTime = 0;
    private boolean mUseSilentAudio = false;
    private double mLastEmptyFrameTS = -1; // 单位 ms
    private static final int DEFAULT_SILENT_DURATION = 40; // 默认静音帧 duration
    private static final int DEFAULT_SILENT_SAMPLERATE = 44100;
    private static final int DEFAULT_SILENT_CHANNEL = 2;
    private AudioInfo mSilentAudioInfo = new AudioInfo(DEFAULT_SILENT_SAMPLERATE, DEFAULT_SILENT_CHANNEL);
    /**
     * mNeedCorrection and mSilentFrameIndex together let the second silent frame make up for the
     * fixed 40 ms length of the first one.
     */
    private boolean mNeedCorrection = false;
    private int mSilentFrameIndex = 0;
    private boolean mLoop = true;
    // 音频实时变更SR 可能会导致bug。用于判断SR改变过就不需要再变了
    private boolean mSilentInfoReset = false;

    @InvokeByNative
    public BloxAudioRetriever(String audioPath, int animationStartTime, int animationDuration,
        boolean isOriginalSound, boolean looping) {
        BloxLog.LogD(TAG,
            "new BloxAudioRetriever , audioPath = " + audioPath + " offset = " + animationStartTime
                + " duration = " + animationDuration + " useSilent = " + isOriginalSound
                + " loop = " + looping + " this = " + this);
        mAudioPath = audioPath;
        mOffset = animationStartTime;
        mDuration = animationDuration;
        mUseSilentAudio = isOriginalSound;
        mLoop = looping;
    }

    /**
     * Opens the file or asset, keeps the first stream whose type matches options.type and seeks to
     * mOffset. Any exception is logged and leaves mVaild false. mInited is set regardless, so a
     * failed open is never retried.
     */
    private void init(String audioPath) {
        if (null == mMediaInput) {
            try {
                long timeCoast = System.currentTimeMillis();
                mMediaInput = new MediaInputStream();
                MediaInputStream.Options options = new MediaInputStream.Options();
                options.type = 2;
                boolean ret = false;
                // Paths not recognised as external storage are opened through the AssetManager.
                if (PathUtil.isAssertPath(audioPath)) {
                    AssetManager am = GlobalContext.getApplication().getAssets();
                    AssetFileDescriptor afd = am.openFd(audioPath);
                    ret = mMediaInput.open(afd, options);
                } else {
                    ret = mMediaInput.open(audioPath, options);
                }

                if (ret) {
                    SparseArray<MediaInfo> infoSparseArray = mMediaInput.getStreamInfo();
                    for (int i = 0; i < infoSparseArray.size(); i++) {
                        MediaInfo info = infoSparseArray.valueAt(i);
                        BloxLog.LogD(TAG, "index = " + i + " mediaInfo = " + info);
                        if (info.type == 2) {
                            mMediaInfo = info;
                            mAudioInfo = new AudioInfo(info.sampleRate, info.channelCount, 1.0f);
                            mVaild = true;
                            break;
                        }
                    }
                }

                if (mVaild && mOffset > 0) {
                    BloxLog.LogD(TAG, "seek to " + mOffset);
                    mMediaInput.seek(mOffset);
                }
                timeCoast = System.currentTimeMillis() - timeCoast;
                BloxLog.LogD(TAG, "init valid = " + mVaild + " timeCoast = " + timeCoast);
            } catch (Throwable e) {
                BloxLog.LogE(TAG, "init failed", e);
            }
        }
        mInited = true;
    }

    private void resetSilentAudioInfo() {
        if (mSilentInfoReset) {
            return;
        }
        // Matches silent frames to the file's sample rate and channel count, so they continue in
        // the same format as the real audio. Needs mMediaInfo, so it is only valid after a
        // successful init.
        mSilentAudioInfo = new AudioInfo(mMediaInfo.sampleRate, mMediaInfo.channelCount);
        mSilentInfoReset = true;
    }

    /**
     * Builds a silent frame whose length is the time since the previous call. Returns null when
     * the timestamp repeats or the computed length is not positive.
     */
    private BloxAudioFrame retrieveEmptyFrame(double timeStamp) {
        if (mLastEmptyFrameTS < 0) {
            // 第一次静音帧做特殊处理
            BloxLog.LogD(TAG, "retrieveEmptyFrame first timeStamp = " + timeStamp);
            // The first call's timestamp is ignored: the frame is a fixed 40 ms and the reference
            // time is set to 0.
            mLastEmptyFrameTS = 0;
            mNeedCorrection = true;
            mSilentFrameIndex++;
            return BloxAudioFrame.obtainSilentFrame(DEFAULT_SILENT_DURATION, mSilentAudioInfo);
        } else if (mLastEmptyFrameTS != timeStamp) {
            long duration = (long) (timeStamp - mLastEmptyFrameTS);
            mLastEmptyFrameTS = timeStamp;
            mSilentFrameIndex++;
            long correctDuration = duration;
            if (mNeedCorrection) {
                // Example: the first call gives index 1 and 40 ms. A second call at 20 gives index
                // 2 and 2*20-40 = 0, so null is returned and the correction stays pending. A third
                // call at 40 then gives index 3 and 3*20-40 = 20 ms. A second call at 40 would
                // instead give 40 ms directly.
                correctDuration = mSilentFrameIndex * duration - DEFAULT_SILENT_DURATION;
            }
            if (correctDuration <= 0) {
                BloxLog.LogW(TAG, "duration invalid , duration = " + duration + " cduration = " + correctDuration
                    + " timeStamp = " + timeStamp + " sIndex = " + mSilentFrameIndex);
                return null;
            }
            mNeedCorrection = false;
            BloxLog.LogD(TAG, "retrieveEmptyFrame duration = " + correctDuration + " timeStamp = " + timeStamp
                + " sIndex = " + mSilentFrameIndex);
            return BloxAudioFrame.obtainSilentFrame(correctDuration, mSilentAudioInfo);
        } else {
            return null;
        }
    }

    @InvokeByNative
    public void nativeRelease() {
        try {
            if (null != mMediaInput) {
                mMediaInput.close();
                mMediaInput = null;
            }

        } catch (Throwable e) {
            BloxLog.LogE(TAG, "release failed", e);
        }
        BloxLog.LogD(TAG, "release end");
    }

    @InvokeByNative
    public Object retrieveFrame(double timeStamp) {
        // Silent mode bypasses the file entirely, so it is never opened.
        if (mUseSilentAudio) {
            return retrieveEmptyFrame(timeStamp);
        }
        try {
            long timeCoast = System.currentTimeMillis();
            // Only the first call opens the file, since init always sets mInited.
            if (!mVaild && !mInited) {
                init(mAudioPath);
            }
            if (!mVaild) {
                return retrieveEmptyFrame(timeStamp);
            }
            // Without looping, once past the end the silent timestamps restart from the media end.
            // For example, offset 1000, duration 5000 and timestamp 4500 give 500.
            if (!mLoop && mOffset + timeStamp > mMediaInfo.duration) {
                resetSilentAudioInfo();
                return retrieveEmptyFrame(mOffset + timeStamp - mMediaInfo.duration);
            }
            long audioDuration = mMediaInfo.duration;
            // Example: duration 10000 and offset 2000 give realduration 8000. Timestamp 17000 is
            // then loop 2 and maps to 17000 % 8000 + 2000 = 3000.
            double realduration = audioDuration - mOffset;
            int loopTime = (int) (timeStamp / realduration);
            if (loopTime != mLoopTime) {
                mMediaInput.seek(mOffset);
                mLoopTime = loopTime;
                mNextFramePts = 0;
                BloxLog.LogD(TAG, "retrieveFrame, reset to offset,  loopTime = " + loopTime + " seekTime = " + (System
                    .currentTimeMillis() - timeCoast));
            }

            long realTime = (long) (timeStamp % realduration + mOffset);
            // The last packet still covers this time, so nothing new is returned.
            if (realTime < mNextFramePts) {
                return null;
            }
            MediaBuffer buffer = mMediaInput.readNextFrame();
            // This is updated before the end-of-stream check, so an end marker also moves the
            // threshold.
            mNextFramePts = buffer.pts + buffer.duration;
            if (buffer.flags == -1) {
                BloxLog.LogD(TAG, "Read EOSAudioFrame");
                return null;
            }
            MediaFrame frame = new MediaFrame();
            frame.mediaType = Data.MediaType.AUDIO;
            // Packet pts is scaled by TIME_BASE for the frame timestamp.
            frame.timeStamp = buffer.pts * TIME_BASE;
            frame.flag = buffer.flags;
            frame.length = buffer.size;
            frame.data = buffer.data;
            frame.forceEnd = false;
            frame.type = Data.FrameType.FRAME_TYPE_KEY;
            return new BloxAudioFrame(frame, mAudioInfo);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "retrieveFrame error", e);
        }
        return null;
    }
}
