/*
 * Captures microphone audio through the shared capture service and pushes each captured buffer as
 * a frame on the "AUDIO" output. Capture starts from a START input pop or a "start" option, and
 * stops from STOP, "stop", onUninitialize or a capture error. mStarted, an AtomicBoolean, is
 * shared between start/stop and the capture callback, so frames arriving after stop are dropped.
 * Each frame calls completeExecuting, and errors are queued so that FAILED is written from the
 * next onExecute.
 */
package com.alipay.android.phone.blox.source;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.xmedia.capture.api.APMAudioCaptureListener;
import com.alipay.xmedia.capture.api.APMAudioCaptureService;
import com.alipay.xmedia.capture.api.APMAudioConfig;
import com.alipay.xmedia.capture.api.AudioFrame;
import com.alipay.xmedia.capture.biz.audio.AudioCaptureService;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.MediaFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxMicrophoneSource extends BloxBaseFunctor {

    private static final String TAG = "BloxMicrophoneSource";

    private APMAudioCaptureService mAudioService;

    private AudioInfo mAudioInfo;

    private AtomicBoolean mStarted = new AtomicBoolean(false);
    private APMAudioConfig mAudioConfig;

    @Override
    public boolean onInitialize(FunctorContext functorContext) throws FunctorContextInvalidException {

        return true;

    }

    @Override public boolean onExecute(FunctorContext functorContext) throws FunctorContextInvalidException {
        excuteQueueTask();
        // START is checked before STOP, so when both are present in one pass, capture starts and
        // then stops.
        if(functorContext.popInput("START", 0)) {
            BloxLog.LogD(TAG, "popInput START");
            start();
        }
        if(functorContext.popInput("STOP", 0)) {
            BloxLog.LogD(TAG, "popInput STOP");
            stop();
        }
        return true;
    }

    @Override public boolean onUninitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        stop();
        return true;
    }

    @Override public void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        if ("config".equals(key) && value instanceof APMAudioConfig) {
            mAudioConfig = (APMAudioConfig) value;
        } else if("permission".equals(key) && value instanceof Map && mAudioService != null) {
            Map<String, Object> permissionOption = (Map) value;
            Object requestCode = permissionOption.get("requestCode");
            Object permissions = permissionOption.get("permissions");
            Object grantResults = permissionOption.get("grantResults");
            if (requestCode instanceof Integer && permissions instanceof String[] && grantResults instanceof int[]) {
                mAudioService.onRequestPermissionsResult((Integer)requestCode, (String[])permissions, (int[])grantResults);
            } else {
                BloxLog.LogE(TAG, "permission optionSet failed, value invalid");
            }
        } else if ("start".equals(key) && value instanceof Boolean) {
            start();
        } if("stop".equals(key) && value instanceof Boolean) {
            stop();
        }
    }

    private synchronized void start() {

        if(mStarted.get()) {
            BloxLog.LogW(TAG, "already started");
            return;
        }

        // Without a config, capture defaults to byte data with copied callback buffers. The built
        // config is kept for later starts.
        if (mAudioConfig == null) {
            APMAudioConfig.Builder builder = APMAudioConfig
                    .newInstance(APMAudioConfig.CaptureDataType.BYTE);
            builder.needCopyCallbackData(true);
            mAudioConfig = builder.build();
        }
        BloxLog.LogD(TAG, "start");
        // mStarted is still false at this point, so this call only logs "already stopped" and
        // returns.
        stop();
        mAudioService = AudioCaptureService.INS;
        // The AudioInfo is built from the config with a fixed weight of 1.0, and every emitted
        // frame carries it.
        mAudioInfo = new AudioInfo(mAudioConfig.getSampleRateInHz(), mAudioConfig.numberOfChannels(), 1.0f);
        mAudioService.start(mAudioConfig, apmAudioCaptureListener);
        mStarted.set(true);
    }

    private synchronized void stop() {

        if(!mStarted.get()) {
            BloxLog.LogW(TAG, "already stopped");
            return;
        }
        BloxLog.LogD(TAG, "stop");

        try {
            // stop and release are both called, then the reference is cleared, so the next start
            // fetches AudioCaptureService.INS again. mStarted is cleared only if these calls do
            // not throw.
            if (mAudioService != null) {
                mAudioService.stop();
                mAudioService.release();
                mAudioService = null;
            }
            mStarted.set(false);
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "stop exception ", t);
        }
    }

    private APMAudioCaptureListener apmAudioCaptureListener = new APMAudioCaptureListener() {

        @Override
        public void onAudioFrameAvailable(AudioFrame audioFrame) {

            if(!mStarted.get()) {
                BloxLog.LogE(TAG, "not started, ignore AudioFrame");
                return;
            }

            byte[] data = null;
            data = audioFrame.getDataByTypeByte();
            // When the config does not ask the service to copy callback data, the bytes are copied
            // here, so each emitted frame has its own array instead of the one handed to the
            // callback.
            if (mAudioConfig != null && !mAudioConfig.isNeedCopyCallbackData()) {
                byte[] temp = new byte[data.length];
                System.arraycopy(data, 0, temp, 0, data.length);
                data = temp;
            }

            MediaFrame audioData = MediaFrame.createAudioFrame(data,
                    false, audioFrame.getPts(), 0);

            // A null mAudioInfo is only logged, and the frame is still emitted with it.
            if(mAudioInfo == null) {
                BloxLog.LogE(TAG, "mAudioInfo is empty");
            }

            mFunctorContext.setOuputAudioFrame("AUDIO", new BloxAudioFrame(audioData, mAudioInfo));
            mFunctorContext.completeExecuting();
        }

        @Override
        public void onError(final int code, int extra, final String msg) {
            // The error output is queued while stop runs at once, so capture ends before FAILED is
            // written on the next onExecute.
            notifyError(code, msg);
            stop();

        }
    };

    private void notifyError(final int code, final String msg){

        try {
            BloxLog.LogW(TAG, "notifyError code = " + code + " msg = " + msg);
            // Wrapping the output in a queued task moves the setOutputObject call off the capture
            // callback's thread onto the execute pass that drains the queue.
            addQueueTask(new Runnable() {
                @Override public void run() {
                    Map<String, Object> errorData = new HashMap<String, Object>();
                    errorData.put("code", code);
                    errorData.put("msg", msg);
                    mFunctorContext.setOutputObject("FAILED", errorData);
                }
            });
        } catch(Exception e) {
            BloxLog.LogE(TAG, "notifyError error", e);
        }
    }
}
