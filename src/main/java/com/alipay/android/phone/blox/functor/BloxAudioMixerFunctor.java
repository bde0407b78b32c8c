/*
 * Mixes several AUDIO input entries into one AUDIO output through an AudioMixer driven from its
 * own handler thread. onInitialize records how many AUDIO entries feed in, onSetOption supplies
 * the output AudioInfo and the input count, and the first onExecute after an AudioInfo is set
 * starts the mixer. Each later onExecute pops one frame per entry, registers an unseen entry as a
 * mixer input on first use, and queues the converted buffer. The mix thread drains those queues
 * into the mixer and emits every mixed frame to the context, until a "stop" option or uninitialize
 * releases the mixer, thread and inputs.
 */
package com.alipay.android.phone.blox.functor;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.utils.SimpleHandler;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.mixer.audio.AudioMixParams;
import com.alipay.xmedia.mixer.audio.AudioMixer;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

//其他节点输出AUDIO类型表项数据前，需要通过setOption(key = config)给BloxAudioMixerFunctor注入AudioInfo
public class BloxAudioMixerFunctor extends BloxBaseFunctor {

    /**
     * Per-entry state. The queue is concurrent because onExecute adds to it while the mix thread
     * peeks and polls it. Index is the number the mixer returned for this input, and eos is set by
     * the mix thread once an end buffer is accepted.
     */
    public static class AudioInput {
        boolean eos;
        Queue<MediaBuffer> queue;
        int index;
        public AudioInput(int index) {
            this.queue = new ConcurrentLinkedQueue<MediaBuffer>();
            this.index = index;
        }
    }

    private static final String TAG = "BloxAudioMixerFunctor";

    private static final String AUDIO_TAG = "AUDIO";
    private static final String LOCK_SYNC_TAG = "CURRENT_AUDIO_COMPLETED";

    private static final int MIX = 0;
    /**
     * Timestamps are divided by this on the way in and multiplied on the way out, so 2,500,999
     * becomes pts 2500 and comes back as 2,500,000.
     */
    private static final long TIME_BASE = 1000;

    private int mAudioTagNum = 0;
    private AudioMixer mMixer;
    private SimpleHandler mHandler;
    private Map<Integer, AudioInput> mInputs = new ConcurrentHashMap<Integer, AudioInput>();
    /**
     * Read by the mix loop on its own thread and cleared by stopMixer, hence atomic.
     */
    private AtomicBoolean mMixerStarted = new AtomicBoolean(false);
    private AudioInfo mAudioInfo;
    /**
     * Expected number of mixer inputs, passed to AudioMixer.init; onExecute accepts only 1 or 2.
     */
    private int mInputNum;
    private volatile CountDownLatch mMixDone;

    private void awaitMixDone() {
        CountDownLatch done = mMixDone;
        if (done == null) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shares the instance lock with startMixer and stopMixer, so mMixer cannot be released
     * mid-call. A negative index means the mixer rejected the input.
     */
    private synchronized int addInput(AudioInfo audioInfo, boolean main) {
        AudioMixParams param = AudioMixParams.build()
                .setSampleRate(audioInfo.sampleRate)
                .setChannelCount(audioInfo.numberOfChannel)
                .setWeight(audioInfo.weight)
                .setIsMain(main)
                .check();
        return mMixer.addInput(param);
    }

    private MediaBuffer convert(MediaFrame frame) {
        MediaBuffer buffer = new MediaBuffer();
        buffer.type = 2;
        buffer.pts = frame.timeStamp / TIME_BASE;
        // flags -1 marks the end of the stream
        buffer.flags = (frame.type == Data.FrameType.FRAME_TYPE_END) ? -1 : 1;
        buffer.size = frame.length;
        buffer.data = frame.data;
        return buffer;
    }

    /**
     * Frames for an input that has already ended are dropped; the others are stamped with the
     * mixer index before queueing.
     */
    private void handleFrame(int tag, MediaBuffer buffer) {
        AudioInput input = mInputs.get(tag);
        if (input == null) {
            BloxLog.LogE(TAG, "handleFrame no input found, tag = " + tag);
            return;
        }
        if (input.eos) {
            return;
        }
        buffer.index = input.index;
        input.queue.add(buffer);
    }

    /**
     * Runs on the handler thread until stopped, until receiving fails, or until state() is no
     * longer 1 after a receive round. Each pass first pushes queued buffers into the mixer, then
     * pulls mixed frames until one carries the end flag.
     */
    private void mixFrame() {
        while (mMixerStarted.get()) {
            // sendFrame
            for (AudioInput input : mInputs.values()) {
                if (input.eos) {
                    continue;
                }
                while (true) {
                    // Peek first and poll only after the mixer accepts, so a rejected buffer stays
                    // at the head and is retried on the next pass, keeping the order.
                    MediaBuffer buffer = input.queue.peek();
                    if (buffer == null) {
                        break;
                    }
                    boolean send = mMixer.sendFrame(buffer);
                    if (send) {
                        input.queue.poll();
                        if (buffer.flags == -1) {
                            BloxLog.LogD(TAG, "input reached EOS, index = " + buffer.index);
                            input.eos = true;
                        }
                        continue;
                    }
                    break;
                }
            }
            // receiveFrame
            boolean eos;
            do {
                MediaBuffer buffer = mMixer.receiveFrame();
                // A null result counts as a mixing failure: FAILED is reported and mixFrame
                // returns.
                if (buffer == null) {
                    BloxLog.LogE(TAG, "receive frame error");
                    notifyError(-1000, "AudioMixer mix error");
                    return;
                }
                eos = buffer.flags == -1;
                if (eos) {
                    // An end buffer is emitted only when state() is 2. Otherwise continue jumps to
                    // the loop test, which ends the inner loop without output because eos is
                    // already true.
                    if (mMixer.state() != 2) {
                        continue;
                    }
                    BloxLog.LogD(TAG, "all inputs reached EOS");
                }
                // One output frame and one completeExecuting call are made per mixed buffer.
                mFunctorContext.setOuputAudioFrame(AUDIO_TAG, convert(buffer));
                mFunctorContext.completeExecuting();
            } while (!eos);
            if (mMixer.state() != 1) {
                break;
            }
        }
    }

    private void notifyError(int code, String msg) {
        BloxLog.LogW(TAG, "notifyError code = " + code + " msg = " + msg);
        // Uses the same code/msg map shape as JNIUtil.obtainJavaErrorObject, published on the
        // FAILED entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("msg", msg);
        mFunctorContext.setOutputObject("FAILED", map);
    }

    private synchronized void startMixer() {
        // Repeat calls return at once while running. Without a config AudioInfo nothing starts, so
        // onExecute keeps returning early.
        if (mMixerStarted.get()) {
            return;
        }
        try {
            BloxLog.LogD(TAG, "startMixer");
            if (mAudioInfo == null) {
                BloxLog.LogE(TAG, "startMixer failed, no audio info set");
                return;
            }
            if (mMixer == null) {
                mMixer = new AudioMixer();
            }
            if (!mMixer.init(mInputNum)) {
                BloxLog.LogE(TAG, "startMixer failed");
                notifyError(-1000, "startAudioMixer failed");
                return;
            } else {
                BloxLog.LogD(TAG, "startMixer success");
            }
            final CountDownLatch mixDone = new CountDownLatch(1);
            mMixDone = mixDone;
            mHandler = new SimpleHandler("AudioMixThread") {
                @Override
                public void handle(int what, Object o) {
                    try {
                        BloxLog.LogD(TAG, "mixFrame start");
                        mixFrame();
                    } catch (Throwable t) {
                        BloxLog.LogE(TAG, "mixFrame exp:", t);
                    } finally {
                        BloxLog.LogD(TAG, "mixFrame finished");
                        mixDone.countDown();
                    }
                }
            };
            mHandler.init();
            // The flag is raised before the MIX message is sent, so the loop test in mixFrame sees
            // it as true.
            mMixerStarted.set(true);
            mHandler.send(MIX, null, false);
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "startMixer exp:", t);
            notifyError(-1000, "startAudioMixer exp");
        }
    }

    private synchronized void stopMixer() {
        if (!mMixerStarted.get()) {
            return;
        }
        try {
            BloxLog.LogD(TAG, "stopMixer");
            // Cleared first so the mix loop leaves at its next check, before the handler and mixer
            // are released.
            mMixerStarted.set(false);
            awaitMixDone();
            if (mHandler != null) {
                mHandler.release();
                mHandler = null;
            }
            if (mMixer != null) {
                mMixer.release();
                mMixer = null;
            }
            for (AudioInput input : mInputs.values()) {
                input.queue.clear();
            }
            // Dropping the inputs means a later start registers every entry again from scratch.
            mInputs.clear();
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "stopMixer exp:", t);
            notifyError(-1000, "stopAudioMixer exp");
        }
    }

    @Override
    public boolean onExecute(FunctorContext ctx) throws FunctorContextInvalidException {
        // Runs queued option tasks, such as stop, on this thread before anything else.
        excuteQueueTask();
        startMixer();
        if (!mMixerStarted.get()) {
            return true;
        }
        for (int tag = 0; tag < mAudioTagNum; tag++) {
            BloxAudioFrame audioFrame = ctx.popAudioFrame(AUDIO_TAG, tag);
            if (audioFrame == null) {
                continue;
            }
            if (audioFrame.mediaFrame == null || audioFrame.audioInfo == null) {
                BloxLog.LogE(TAG, "invalid audioFrame object, tag = " + tag);
                continue;
            }
            AudioInput input = mInputs.get(tag);
            if (input == null) {
                boolean isMainInput;
                // With one input, the entry is main only if its AudioInfo equals the configured
                // one; with two, entry 0 is main. Any other count drops the frame, and since
                // nothing is stored, the error repeats for every frame.
                if (mInputNum == 1) {
                    isMainInput = audioFrame.audioInfo.equals(mAudioInfo);
                } else if (mInputNum == 2) {
                    isMainInput = tag == 0;
                } else {
                    BloxLog.LogE(TAG, "invalid inputNum = " + mInputNum + ", ignore audioFrame object, tag = " + tag);
                    continue;
                }
                int index = addInput(audioFrame.audioInfo, isMainInput);
                if (index < 0) {
                    BloxLog.LogE(TAG, "add input failed, invalid index, tag = " + tag);
                    continue;
                }
                BloxLog.LogD(TAG, "add input success, index = " + index + ", tag = " + tag);
                input = new AudioInput(index);
                mInputs.put(tag, input);
            }
            handleFrame(tag, convert(audioFrame.mediaFrame));
            // Signals that this entry's frame was taken by writing an empty string to its
            // CURRENT_AUDIO_COMPLETED entry.
            mFunctorContext.setOutputObject(LOCK_SYNC_TAG, "", tag);
        }
        return true;
    }

    @Override
    public boolean onInitialize(FunctorContext ctx) throws FunctorContextInvalidException {
        mAudioTagNum = ctx.inputEntryNum(AUDIO_TAG);
        return true;
    }

    @Override
    public void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        if ("config".equals(key)) {
            if (value instanceof AudioInfo) {
                mAudioInfo = (AudioInfo) value;
            }
            return;
        }
        if ("inputNum".equals(key)) {
            this.mInputNum = (int) value;
        }
        if ("stop".equals(key)) {
            addQueueTask(new Runnable() {
                @Override
                public void run() {
                    stopMixer();
                }
            });
        }
    }

    /**
     * Every mixed frame is labelled with the configured AudioInfo; the -1 flag maps back to an end
     * frame with forceEnd set, and anything else to a key frame.
     */
    private BloxAudioFrame convert(MediaBuffer buffer) {
        MediaFrame mediaFrame = new MediaFrame();
        mediaFrame.mediaType = Data.MediaType.AUDIO;
        mediaFrame.timeStamp = buffer.pts * TIME_BASE;
        mediaFrame.flag = buffer.flags;
        mediaFrame.length = buffer.size;
        mediaFrame.data = buffer.data;
        mediaFrame.forceEnd = buffer.flags == -1;
        mediaFrame.type = mediaFrame.forceEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;
        return new BloxAudioFrame(mediaFrame, mAudioInfo);
    }

    @Override
    public boolean onUninitialize(FunctorContext ctx) throws FunctorContextInvalidException {
        stopMixer();
        return true;
    }


}
