/*
 * Mixes one or two PCM streams of 2 bytes per sample through native code into one stream in the
 * main input's format. init fixes the input count; addInput registers inputs and, when the last
 * one arrives, initializes the native mixer with the main and reference formats. sendFrame queues
 * bytes per input, and receiveFrame picks ready inputs, mixes one block and stamps it from the
 * bytes produced so far. mState is 0 before init, 1 while running, -1 after any error and 2 once
 * the main input is drained.
 */
package com.alipay.xmedia.mixer.audio;

import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.utils.BytePool;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioMixer {

    /**
     * pool holds bytes from sendFrame; remaining is what native reports it still buffers for this
     * input; pending means the next mix pops new bytes from the pool; eos is set by an EOS frame.
     */
    public static class AudioInput {

        AudioMixParams params;
        BytePool pool;

        int required;
        int remaining;
        boolean pending;
        boolean eos;

        public AudioInput(AudioMixParams params) {
            this.params = params;
            this.pool = BytePool.create();
            // One block is 1024 samples per channel at 2 bytes each: a mono input needs 2048 bytes
            // and a stereo input 4096.
            this.required = params.getChannelCount() * 1024 << 1;
        }

    }

    public static class AudioOutput {
        AudioMixParams params;
        /**
         * Counts the output bytes mixed so far; receiveFrame turns it into each frame's timestamp.
         */
        long total;

        public AudioOutput(AudioMixParams params) {
            this.params = params;
        }

    }

    static {
        // Loaded once when the class loads, before any native method can be called.
        AppUtils.loadLibrary("c++_shared");
        AppUtils.loadLibrary("blox");
        AppUtils.loadLibrary("apmemixer");
    }

    private Logger mLogger;

    private int mInputNum;
    private int mState;
    private SparseArray<AudioInput> mInputs = new SparseArray<AudioInput>();
    private AudioOutput mOutput;
    /**
     * Only ever zeroed in Java; addInput treats it still being zero after nativeInit as a failure,
     * and release calls nativeRelease only when it is nonzero.
     */
    private long mNativeInstance;

    private List<AudioInput> pickInputs() {
        List<AudioInput> result = new ArrayList<AudioInput>();

        // Nothing is mixed until every expected input has been added.
        if (mInputs.size() != mInputNum) return result;

        for (int i = 0; i < mInputs.size(); ++i) {
            AudioInput input = mInputs.valueAt(i);

            // Native code already holds a full block for this input, so it mixes without popping
            // new data.
            if (input.remaining >= input.required) {
                input.pending = false;
                result.add(input);
            } else if (input.pool.isEmpty()) {
                if (input.eos) {
                    if (input.remaining > 0) {
                        input.pending = false;
                        result.add(input);
                    } else {
                        // The main input running dry ends the mixer: state 2 makes receiveFrame
                        // return the empty EOS frame from then on.
                        if (input.params.getIsMain()) {
                            mLogger.d("reached EOS");
                            mState = 2;
                            break;
                        } else {
                            // A finished reference input still takes part with no data, so the
                            // main input carries on alone.
                            input.pending = false;
                            result.add(input);
                        }
                    }
                }
            } else if (input.pool.size() + input.remaining >= input.required || input.eos) {
                input.pending = true;
                result.add(input);
            }
        }

        // All or nothing: if any input is not ready, for example a reference input with an empty
        // pool that has not ended, nothing is mixed this round.
        if (result.size() != mInputNum) result.clear();

        return result;
    }

    public AudioMixer() {
    }

    /**
     * Returns the new input's index (0, then 1, in call order), which callers put in frame.index
     * for sendFrame. Fails when the mixer is not running, params fail check(), or all inputs have
     * already been added.
     */
    public int addInput(AudioMixParams params) {
        if (mState <= 0) {
            mLogger.e("add input failed, state:" + mState);
            return -1;
        }

        if (params == null || params.check() == null) {
            mLogger.e("add input failed, invalid track");
            return -1;
        }

        if (mInputs.size() == mInputNum) {
            mLogger.e("add input failed, already have enough inputs:" + mInputNum);
            return -1;
        }

        int index = mInputs.size();
        mInputs.put(index, new AudioInput(params));
        mLogger.d("add input[" + index + "] success, params:" + params);

        if (mInputs.size() == mInputNum) {
            int channelCount = 0;
            int sampleRate = 0;
            float weight = 0;

            int refChannelCount = 0;
            int refSampleRate = 0;
            float refWeight = 0;

            // A single input must be main; the reference format mirrors it and the reference
            // weight stays 0.
            if (mInputs.size() == 1) {
                AudioInput input = mInputs.valueAt(0);

                channelCount = input.params.getChannelCount();
                sampleRate = input.params.getSampleRate();
                weight = input.params.getWeight();

                refChannelCount = channelCount;
                refSampleRate = sampleRate;

                if (input.params.getIsMain()) {
                    mOutput = new AudioOutput(input.params);
                }
            }

            // With two inputs exactly one must be main; its format and weight become the output
            // side and the other input's become the reference.
            if (mInputs.size() == 2) {
                for (int i = 0; i < mInputs.size(); ++i) {
                    AudioInput input = mInputs.valueAt(i);
                    if (input.params.getIsMain()) {
                        if (mOutput != null) {
                            mLogger.e("mixer native init error, more than one main input set");
                            mState = -1;
                            return -1;
                        }

                        channelCount = input.params.getChannelCount();
                        sampleRate = input.params.getSampleRate();
                        weight = input.params.getWeight();

                        mOutput = new AudioOutput(input.params);
                    } else {
                        refChannelCount = input.params.getChannelCount();
                        refSampleRate = input.params.getSampleRate();
                        refWeight = input.params.getWeight();
                    }
                }
            }

            if (mOutput == null) {
                mLogger.e("mixer native init error, no main input set");
                mState = -1;
                return -1;
            }

            // The return code is only logged; success is judged by mNativeInstance.
            int ret = nativeInit(channelCount, sampleRate, weight, refChannelCount, refSampleRate, refWeight);
            if (mNativeInstance == 0) {
                mLogger.e("mixer native init error:" + ret);
                mState = -1;
                return -1;
            }
        }

        return index;
    }

    /**
     * While running, every call returns a type-2 frame, carrying data when a block was mixed and
     * empty when inputs are not ready or after EOS, so callers tell these apart through state().
     * Returns null after setting state -1 on an error.
     */
    public MediaBuffer receiveFrame() {
        if (mState <= 0) {
            mLogger.e("receive frame failed, state:" + mState);
            return null;
        }

        MediaBuffer frame = new MediaBuffer();
        frame.type = 2;

        if (mState == 2) {
            mLogger.d("receive EOS frame");
            return frame;
        }

        List<AudioInput> list = pickInputs();
        if (list.isEmpty()) {
            return frame;
        }

        byte[] mainData = null;
        byte[] refData = null;

        if (list.size() == 1) {
            AudioInput input = list.get(0);
            // A pending single input pops up to one block and gets an all-zero reference of the
            // same length; when not pending, both arrays stay null.
            if (input.pending) {
                int length = Math.min(input.required, input.pool.size());
                mainData = input.pool.pop(length);

                /*
                 * Pad 0 if insufficient
                 */
                refData = new byte[length];
                Arrays.fill(refData, (byte) 0);
            }
        } else if (list.size() == 2) {
            for (AudioInput input : list) {
                byte[] data = null;

                // An input that is not pending passes null this round.
                if (input.pending) {
                    int length = Math.min(input.required, input.pool.size());
                    data = input.pool.pop(length);
                }

                if (input.params.getIsMain()) {
                    mainData = data;
                } else {
                    refData = data;
                }
            }
        } else {
            mLogger.e("receive frame failed, only support 2 inputs");
            mState = -1;
            return null;
        }

        byte[] result = nativeMix(mainData, refData);
        int error = nativeError();
        if (error != 0) {
            mLogger.e("receive frame failed, native mix error:" + error);
            mState = -1;
            return null;
        }

        // The native side reports what it still buffers per input, and pickInputs uses these
        // values on its next call. The reference value is scaled from output format to the
        // reference's format: 4096 bytes for stereo 44100 output become 4096 * 22050 * 1 / (2 *
        // 44100) = 1024 bytes for a mono 22050 reference.
        for (int i = 0; i < mInputs.size(); ++i) {
            AudioInput input = mInputs.valueAt(i);
            if (input.params.getIsMain()) {
                input.remaining = nativeMainRemaining();
            } else {
                // convert the native remaining to this input's sample format
                input.remaining = nativeRefRemaining() * input.params.getSampleRate() * input.params.getChannelCount() / (mOutput.params.getChannelCount() * mOutput.params.getSampleRate());
            }

            if (input.remaining < 0) {
                mLogger.e("receive frame failed, native remaining error:" + input.remaining);
                mState = -1;
                return null;
            }
        }

        frame.data = ByteBuffer.wrap(result);
        frame.flags = 1;
        frame.size = result.length;
        // Timestamp in ms from the bytes produced before this frame. For example, mono at 44100 Hz
        // gives 88200 bytes per second, so after 88200 bytes the next frame is stamped 1000.
        frame.pts = frame.dts = mOutput.total * 1000 / (2 * mOutput.params.getChannelCount() * mOutput.params.getSampleRate());

        // total is advanced after stamping, so each pts marks the start of its own frame.
        mOutput.total = mOutput.total + frame.size;

        mLogger.d("receive one frame:" + frame);

        return frame;
    }

    /**
     * Frees pools and native state and returns to state 0; mInputNum is reset, so init must run
     * again before reuse.
     */
    public void release() {
        mLogger.d("release");

        for (int i = 0; i < mInputs.size(); ++i) {
            AudioInput input = mInputs.valueAt(i);
            input.pool.destroy();
        }
        mInputs.clear();

        mInputNum = 0;
        mOutput = null;

        if (mNativeInstance != 0) {
            nativeRelease();
            mNativeInstance = 0;
        }
        mState = 0;
    }

    /**
     * frame.index selects an input returned by addInput. An EOS frame (flags -1) only sets eos and
     * carries no data, and every later frame is refused. Otherwise the whole backing array of
     * frame.data is queued, so it must be array-backed and hold exactly the samples to mix.
     * Returns false if the pool rejects the bytes.
     */
    public boolean sendFrame(MediaBuffer frame) {
        if (mState <= 0) {
            mLogger.e("send frame failed, state:" + mState);
            return false;
        }

        if (mInputs.indexOfKey(frame.index) < 0) {
            mLogger.e("send frame failed, unknown input[" + frame.index + "] frame");
            return false;
        }

        AudioInput input = mInputs.get(frame.index);
        if (input.eos) {
            mLogger.d("input[" + frame.index + "] already reached EOS, ignore");
            return false;
        }

        if (frame.flags == -1) {
            mLogger.d("send input[" + frame.index + "] EOS frame");
            input.eos = true;
            return true;
        }

        if (!input.pool.put(frame.data.array())) {
            return false;
        }

        mLogger.d("send one frame:" + frame);

        return true;
    }

    public int state() {
        return mState;
    }

    /**
     * Accepts 1 or 2 inputs; any other count sets state -1. Also creates the logger, so it must be
     * called before any other method.
     */
    public boolean init(int num) {
        mLogger = Logger.getLogger(getClass().getSimpleName() + "[" + num + ":" + hashCode() + "]");

        if (num <= 0 || num > 2) {
            mLogger.e("init failed, invalid params");
            mState = -1;
            return false;
        }

        mInputNum = num;

        mLogger.d("init success");
        mState = 1;
        return true;
    }

    // ------------------------------- native method declaration start
    private native int nativeInit(int mainCh, int mainSr, float mainWg, int refCh, int refSr, float refWg);
    private native void nativeRelease();
    /**
     * receiveFrame passes null for an input with no new bytes this round and checks nativeError
     * right after each call.
     */
    private native byte[] nativeMix(byte[] mainData, byte[] refData);
    private native int nativeError();
    private native int nativeMainRemaining();
    private native int nativeRefRemaining();
    // ------------------------------- native method declaration end

}
