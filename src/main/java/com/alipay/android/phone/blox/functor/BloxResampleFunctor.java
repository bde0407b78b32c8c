/*
 * Converts incoming audio frames to the format in mAudioInfo through native code, running on a
 * dedicated handler thread. onExecute queues valid frames from the AUDIO input and starts the
 * resampler on its first non-END call. The worker loop peeks the queue, feeds each frame to
 * nativeResample and then drains nativeFlush, sending each flushed buffer to the AUDIO output with
 * a timestamp derived from the bytes sent so far. An END input becomes a forceEnd marker in the
 * queue, which makes the worker flush what is left, set END and leave the loop. onUninitialize
 * stops the thread, frees the native state and resets the config, byte count and queue.
 */
package com.alipay.android.phone.blox.functor;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.base.utils.SimpleHandler;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxResampleFunctor extends BloxBaseFunctor {
    private static final String TAG = "BloxResampleFunctor";
    private static final String END_INPUT_TAG = "END";
    private static final String END_OUTPUT_TAG = END_INPUT_TAG;
    private static final String AUDIO_INPUT_TAG = "AUDIO";
    private static final String AUDIO_OUTPUT_TAG = AUDIO_INPUT_TAG;

    private static final String CURRENT_AUDIO_COMPLETED = "CURRENT_AUDIO_COMPLETED";
    // 采样率转换
    private static final int RESAMPLE = 0;
    /**
     * Multiplier for calculatePts, so timestamps come out in millionths of a second.
     */
    private static final long TIME_BASE = 1000 * 1000;

    /**
     * Zero means there is no native resampler: startResampler calls nativeInit only while it is
     * zero, and stopResampler sets it back to zero after nativeRelease.
     */
    private long mNativeInstance;
    private SimpleHandler mHandler;
    // 已经处理的总长度
    private long mTotalSize;
    /**
     * Set in onInitialize when the CURRENT_AUDIO_COMPLETED output has an entry; onExecute then
     * sets that output on every call.
     */
    private boolean mHasAudioCompletedTag = false;

    /**
     * Read without the lock by the worker loop and as a fast path in start and stop; clearing it
     * is what ends the worker loop.
     */
    private AtomicBoolean mResamplerStarted = new AtomicBoolean(false);
    /**
     * Target format, replaced by a "config" option; stopResampler sets it to null, so a later
     * start logs "config not set" until a new config arrives.
     */
    private AudioInfo mAudioInfo = new AudioInfo(44100, 2); //默认参数
    /**
     * Concurrent because onExecute adds on the caller's thread while the worker peeks and polls.
     */
    private Queue<BloxAudioFrame> mQueue = new ConcurrentLinkedQueue<>();

    /**
     * Returns the start time of the buffer from the bytes emitted before it, then adds this
     * buffer's size; the factor 2 counts two bytes per sample. Example: stereo at 44100 Hz after
     * 17640 bytes gives 17640*1000000/(2*2*44100) = 100000.
     */
    private long calculatePts(int dataSize) {
        long pts = mTotalSize * TIME_BASE / (2 * mAudioInfo.numberOfChannel * mAudioInfo.sampleRate);
        mTotalSize += dataSize;
        return pts;
    }

    /**
     * Uses the buffer's capacity, not its remaining bytes, as both the frame length and the amount
     * that advances the timestamp, and tags every output with the current mAudioInfo.
     */
    private BloxAudioFrame convert(ByteBuffer buffer) {
        MediaFrame mediaFrameOut = new MediaFrame();
        mediaFrameOut.mediaType = Data.MediaType.AUDIO;
        mediaFrameOut.timeStamp = calculatePts(buffer.capacity());
        mediaFrameOut.flag = 0;
        mediaFrameOut.length = buffer.capacity();
        mediaFrameOut.data = buffer;
        mediaFrameOut.forceEnd = false;
        mediaFrameOut.type = Data.FrameType.FRAME_TYPE_KEY;
        BloxLog.LogD(TAG, "resample frame out = " + mediaFrameOut + " info:" + mAudioInfo);
        return new BloxAudioFrame(mediaFrameOut, mAudioInfo);
    }

    /**
     * Runs as one handler message until the started flag clears or a forceEnd marker is handled;
     * an exception here ends it, and the handler logs it.
     */
    private void resample() {
        boolean isForceEnd = false;

        while (mResamplerStarted.get()) {

            // Peek, not poll, so a frame stays queued until native code has consumed it.
            BloxAudioFrame frame = mQueue.peek();
            if (frame != null) {
                int ret = 0;
                isForceEnd = frame.mediaFrame.forceEnd;
                if (!isForceEnd) {
                    BloxLog.LogD(TAG, "resample frame in = " + frame.mediaFrame + " info" + frame.audioInfo);
                    // The END marker has no data or audioInfo, so it never reaches the native call
                    // and keeps ret at 0.
                    ret = nativeResample(frame.mediaFrame.data, frame.mediaFrame.length, frame.audioInfo.numberOfChannel, frame.audioInfo.sampleRate);
                }
                // a result of 1 keeps the frame queued for the next pass
                if (ret != 1) {
                    if (ret < 0) {
                        BloxLog.LogE(TAG, "native resample failed, error = " + ret);
                    }
                    // Frames that fail (negative ret) are dropped, not retried.
                    mQueue.poll();
                }

                // Drains every buffer native code has ready after each input; with isForceEnd set
                // the flush is asked for the remainder, and a null result ends the drain.
                for (;;) {
                    ByteBuffer buffer = nativeFlush(isForceEnd);
                    if (buffer == null) {
                        if (isForceEnd) {
                            BloxLog.LogD(TAG, "set END tag");
                            mFunctorContext.setOutputBool(END_OUTPUT_TAG, true);
                            mFunctorContext.completeExecuting();
                        }

                        break;
                    } else {
                        mFunctorContext.setOuputAudioFrame(AUDIO_OUTPUT_TAG, convert(buffer));
                        mFunctorContext.completeExecuting();
                    }
                }
            }

            // Leaves the loop only after the END marker has been polled and fully flushed.
            if (isForceEnd) {
                break;
            }
        }
    }

    /**
     * Checks the flag once outside the lock for speed, then creates the native instance (reusing
     * one that exists) and the worker thread.
     */
    private void startResampler() {
        if (mResamplerStarted.get()) {
            return;
        }

        synchronized (this) {
            if (mAudioInfo == null) {
                BloxLog.LogE(TAG, "config not set");
                return;
            }

            BloxLog.LogD(TAG, "startResampler");
            if (mNativeInstance == 0) {
                int error = nativeInit(mAudioInfo.numberOfChannel, mAudioInfo.sampleRate);
                if (error != 0) {
                    BloxLog.LogE(TAG, "native init failed, error = " + error);
                    return;
                }
                BloxLog.LogD(TAG, "native init instance = " + mNativeInstance);
            }

            mHandler = new SimpleHandler("AudioResampleThread") {
                @Override
                public void handle(int what, Object msg) {
                    try {
                        BloxLog.LogD(TAG, "resample start");
                        resample();
                    } catch (Throwable t) {
                        BloxLog.LogE(TAG, "resample exp:", t);
                    } finally {
                        BloxLog.LogD(TAG, "resample finished");
                    }
                }
            };
            mHandler.init();

            // Set before the message is sent, so the loop condition already holds when the handler
            // thread runs resample.
            mResamplerStarted.set(true);
            mHandler.send(RESAMPLE, null, false);
        }
    }

    /**
     * Clears the flag first so the worker loop stops before the handler and native instance are
     * released.
     */
    private void stopResampler() {
        if (!mResamplerStarted.get()) {
            return;
        }

        synchronized (this) {
            BloxLog.LogD(TAG, "stopResampler");
            mResamplerStarted.set(false);
            if (mHandler != null) {
                mHandler.release();
                mHandler = null;
            }
            if (mNativeInstance != 0) {
                BloxLog.LogD(TAG, "release native instance = " + mNativeInstance);
                nativeRelease();
                mNativeInstance = 0;
            }
            mAudioInfo = null;
            mTotalSize = 0;
            mQueue.clear();
        }
    }

    @Override
    public boolean onExecute(FunctorContext functorContext) throws FunctorContextInvalidException {
        // If the resampler never started there is nothing to flush, so END is sent at once;
        // otherwise the marker goes behind queued frames so they are processed first.
        if (functorContext.popInput(END_INPUT_TAG, 0)) {
            BloxLog.LogD(TAG, "pop END tag");
            if (!mResamplerStarted.get()) {
                mFunctorContext.setOutputBool(END_OUTPUT_TAG, true);
                return true;
            }
            MediaFrame mediaFrame = new MediaFrame();
            mediaFrame.forceEnd = true;
            BloxAudioFrame audioFrame = new BloxAudioFrame(mediaFrame, null);
            mQueue.add(audioFrame);
            return true;
        }

        // Started before the pop, so it also runs on calls whose frame turns out to be invalid.
        startResampler();

        BloxAudioFrame audioFrame = functorContext.popAudioFrame(AUDIO_INPUT_TAG, 0);
        // Frames missing the media frame or the audio info are logged and skipped.
        if (audioFrame != null && audioFrame.mediaFrame != null && audioFrame.audioInfo != null) {
            mQueue.add(audioFrame);
        } else {
            BloxLog.LogE(TAG, "pop invalid audio frame");
        }

        if (mHasAudioCompletedTag) {
            mFunctorContext.setOutputBool(CURRENT_AUDIO_COMPLETED, true);
        }

        return true;
    }

    @Override
    public boolean onInitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        mHasAudioCompletedTag = functorContext.outputEntryNum(CURRENT_AUDIO_COMPLETED) > 0;
        return true;
    }

    @Override
    public boolean onUninitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        stopResampler();
        return true;
    }

    /**
     * Other option types are ignored. A new config changes the timestamp math and frame tags at
     * once, but the native instance keeps the format it was created with until it is released.
     */
    @Override
    public void onSetOption(String type, Object option) {
        BloxLog.LogD(TAG, "onSetOption key = " + type + " value = " + option);
        if ("config".equals(type) && option instanceof AudioInfo) {
            mAudioInfo = (AudioInfo)option;
        }
    }

    private native int nativeInit(int channel, int sampleRate);
    private native void nativeRelease();
    /**
     * resample treats 1 as "keep this frame queued", a negative value as an error, and anything
     * else as consumed.
     */
    private native int nativeResample(ByteBuffer inputBuffer, int size, int channel, int sampleRate);
    /**
     * resample treats null as "no more output for now".
     */
    private native ByteBuffer nativeFlush(boolean isForceEnd);
}
