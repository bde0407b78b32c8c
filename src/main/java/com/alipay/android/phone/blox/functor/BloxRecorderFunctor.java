/*
 * Records the GL video frames and audio frames arriving on a functor's inputs into a media file
 * through MediaOutputStream, and can also grab a still bitmap from the video stream. Configuration
 * comes in through onSetOption as an EncoderParameter or a JSON object. startRecord opens the
 * stream and keeps its input surface, and the Renderer draws each video frame into that surface on
 * the GL thread. Each video or audio frame then becomes a MediaBuffer sent to a SimpleHandler,
 * whose thread writes it under the same lock that startRecord and stopRecord hold. Results leave
 * as the COMPLETED, FAILED and SNAPSHOT outputs, and mRecorderStarted decides whether incoming
 * frames are taken at all.
 */
package com.alipay.android.phone.blox.functor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.android.phone.blox.output.EncoderParameter;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.base.utils.SimpleHandler;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.mediaio.MediaOutputStream;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxRecorderFunctor extends BloxBaseFunctor {

    private static final String TAG                              = "BloxRecorderFunctor";

    /**
     * Message codes for mHandler; handle() in onInitialize switches on them and ignores any other
     * value.
     */
    private static final int                   START_RECORD                       = 0;
    private static final int                   RECORD                             = 1;
    private static final int                   STOP_RECORD                        = 2;

    /**
     * Output names this functor writes: COMPLETED carries a BloxPath, FAILED a code/msg map,
     * SNAPSHOT a Bitmap, and the two CURRENT_* ones a true flag after each frame is handed on.
     */
    private static final String                COMPLETED                          = "COMPLETED";
    private static final String                SNAPSHOT                           = "SNAPSHOT";
    private static final String                CURRENT_VIDEO_COMPLETED            = "CURRENT_VIDEO_COMPLETED";
    private static final String                CURRENT_AUDIO_COMPLETED            = "CURRENT_AUDIO_COMPLETED";
    private static final String                FAILED                             = "FAILED";

    /**
     * Divisor from audio frame timeStamp to MediaBuffer.pts in convert(BloxAudioFrame).
     */
    private static final long                  TIME_BASE                          = 1000;

    /**
     * Integer codes read from the JSON config in parseJsonParam; values outside these sets are
     * ignored there.
     */
    private static final int                    BLX_RECORD_MUXER_DATA_TYPE_CAMERA  = 0;
    private static final int                    BLX_RECORD_MUXER_DATA_TYPE_EDIT    = 1;

    private static final int                    BLX_RECORD_RESOLUTION_360P         = 0;
    private static final int                    BLX_RECORD_RESOLUTION_540P         = 1;
    private static final int                    BLX_RECORD_RESOLUTION_720P         = 2;
    private static final int                    BLX_RECORD_RESOLUTION_1080P        = 3;

    private static final int                    BLX_RECORD_TRANSMIT_TYPE_AUDIO     = 0;
    private static final int                    BLX_RECORD_TRANSMIT_TYPE_NONE      = 1;

    private static final int                    BLX_AUDIO_ENCODE_SAMPLE_DEFAULT    = 0;
    private static final int                    BLX_AUDIO_ENCODE_SAMPLE_RATE16000  = 1;
    private static final int                    BLX_AUDIO_ENCODE_SAMPLE_RATE44100  = 2;

    /**
     * Worker whose thread runs record(), and startRecord/stopRecord when they are posted instead
     * of called directly.
     */
    private SimpleHandler                mHandler;
    private MediaOutputStream            mOutputStream;
    private EncoderParameter             mParam;
    /** The file the running recording writes, which notifyFinished reports. */
    private String                       mOutputPath;
    /**
     * Input surface of the open output stream; the Renderer draws video frames into it, so video
     * pixels never travel inside the MediaBuffer.
     */
    private Surface                      mEncodeSurface;
    /**
     * Set in onInitialize only when the matching output has entries, so the per-frame completion
     * outputs are written only when something is connected to them.
     */
    private boolean                      mHasVideoCompletedTag              = false;;
    private boolean                      mHasAudioCompletedTag              = false;

    private Renderer                     mRenderer                          = new Renderer();
    private boolean                      mAutoRun                           = false;
    /**
     * Atomic because onExecute reads it to gate frames without taking the lock that startRecord
     * and stopRecord hold.
     */
    private AtomicBoolean                mRecorderStarted                   = new AtomicBoolean(false);
    private long                         mAudioFrameIndex                   = 0;
    private long                         mVideoFrameIndex                   = 0;
    /**
     * Stays true across executions until a VIDEO frame arrives, so a snapshot request made while
     * no frame is present is served by the next frame.
     */
    private boolean                      mReceiveSnapShotingInput           = false;
    private int                          mSnapShotOrientation               = 0;

    @Override
    public boolean onExecute(FunctorContext context) throws FunctorContextInvalidException {
        // Comes first in every execution, so that outputs queued earlier by notifyFinished and
        // notifyError through addQueueTask can be delivered on this run.
        excuteQueueTask();

        // With autoRun set, startRecord is called on every execution; its own started check makes
        // the repeat calls return at once.
        if (mFunctorContext.popInput("START", 0) || mAutoRun) {
             startRecord();
        }

        if (mFunctorContext.popInput("STOP", 0)) {
             stopRecord();
        }

        // The int form is checked first so that a rotation angle is kept; a plain SNAPSHOT signal
        // with no int falls through to the else branch and means no rotation.
        if (context.hasInputInt("SNAPSHOT", 0)) {
            mSnapShotOrientation = context.popInputInt("SNAPSHOT", 0);
            BloxLog.LogD(TAG, "snapShot" + ", SnapShotOrientation = " + mSnapShotOrientation);
            mReceiveSnapShotingInput = true;
        } else if (context.popInput("SNAPSHOT", 0)) {
            mSnapShotOrientation = 0;
            BloxLog.LogD(TAG, "snapShot" + ", no Orientation");
            mReceiveSnapShotingInput = true;
        }

        // The frame is read without being removed and popped only after recording and the snapshot
        // are done, so both use the same texture.
        final NativeGLFrame glFrame = context.getGLFrame("VIDEO", 0, false);
        if (glFrame != null) {
            recordVideoFrame(glFrame);
            // The snapshot is taken after the frame has been passed to the recorder, and the flag
            // is cleared so one request yields one bitmap.
            if (mReceiveSnapShotingInput) {
                snapShotVideoFrame(glFrame);
                mReceiveSnapShotingInput = false;
            }
            context.popInput("VIDEO", 0);
        }
        // Audio is popped outright and passed on only when non-null; the recorder's started check
        // sits inside recordAudioFrame.
        BloxAudioFrame audioFrame = context.popAudioFrame("AUDIO", 0);
        if (audioFrame != null) {
            recordAudioFrame(audioFrame);
        }
        return true;
    }

    @Override
    public boolean onInitialize(FunctorContext context) throws FunctorContextInvalidException {
        // Each message runs on the handler's own thread, so RECORD writes go to the stream off the
        // execute path while sharing the object lock with start and stop.
        mHandler = new SimpleHandler(TAG) {
            @Override
            public void handle(int what, Object obj) {
                switch (what) {
                    case START_RECORD: {
                        startRecord();
                        break;
                    }
                    case RECORD: {
                        record((MediaBuffer) obj);
                        break;
                    }
                    case STOP_RECORD: {
                        stopRecord();
                        break;
                    }
                }
            }
        };

        mHandler.init();
        mRenderer.init(mFunctorContext);
        mRenderer.useAspectFit(true);
        // outputEntryNum greater than zero means some consumer is wired to that output.
        mHasAudioCompletedTag = context.outputEntryNum(CURRENT_AUDIO_COMPLETED) > 0;
        mHasVideoCompletedTag = context.outputEntryNum(CURRENT_VIDEO_COMPLETED) > 0;

        BloxLog.LogD(TAG, "onInitialize this = " + this + " option " + " videoCompleteOut = " + mHasVideoCompletedTag + " audioCompleteOut = " + mHasAudioCompletedTag);

        return true;
    }

    @Override
    public boolean onUninitialize(FunctorContext context) throws FunctorContextInvalidException {
        // The stream is stopped and closed before the renderer and handler it relies on are
        // released.
        stopRecord();
        if (mRenderer != null) {
            mRenderer.release();
            BloxLog.LogD(TAG, "Renderer released");
            mRenderer = null;
        }
        if (mHandler != null) {
            mHandler.release();
            BloxLog.LogD(TAG, "Handler released");
            mHandler = null;
        }
        return true;
    }

    @Override
    public void onSetOption(String key, Object value) {
        BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
        // Each option needs both the matching key and value type; a key with the wrong value type
        // is logged and otherwise ignored.
        if ("autoRun".equals(key) && value instanceof Boolean) {
            mAutoRun = (Boolean) value;
        } else if ("config".equals(key) && value instanceof EncoderParameter) {
            mParam = (EncoderParameter) value;
        } else if ("config".equals(key) && value instanceof JSONObject) {
            // A JSON config that fails to parse sets mParam to null, and a later startRecord then
            // logs and returns without opening anything.
            mParam = parseJsonParam((JSONObject) value);
        } else if ("start".equals(key) && value instanceof Boolean) {
            // true runs start on the caller's thread right away; false posts START_RECORD so it
            // runs later on the handler thread.
            if ((Boolean) value) {
                startRecord();
            } else {
                mHandler.send(START_RECORD, null, false);
            }
        } else if ("stop".equals(key) && value instanceof Boolean) {
            if ((Boolean) value) {
                stopRecord();
            } else {
                mHandler.send(STOP_RECORD, null, false);
            }
        }
        // Checked apart from the chain above; a fillMode string other than aspectFit or aspectFill
        // leaves the renderer as it is.
        if ("fillMode".equals(key) && value instanceof String) {
            String fillMode = (String) value;
            if ("aspectFit".equals(fillMode)) {
                mRenderer.useAspectFit(true);
            } else if ("aspectFill".equals(fillMode)) {
                mRenderer.useAspectFit(false);
            }
        }
    }

    /**
     * Builds an EncoderParameter from only the keys present, so absent keys keep whatever defaults
     * EncoderParameter has; any exception is logged and yields null.
     */
    private EncoderParameter parseJsonParam(JSONObject jParam) {
        if (jParam == null) {
            return null;
        }
        try {
            EncoderParameter param = new EncoderParameter();
            if (jParam.containsKey("fps"))
                param.setFrameRate(jParam.getIntValue("fps"));
            if (jParam.containsKey("resolution")) {
                int resolution = jParam.getIntValue("resolution");
                // Codes map to fixed sizes, for example resolution 2 gives 720 by 1280; an unknown
                // code leaves the resolution unset.
                if (resolution == BLX_RECORD_RESOLUTION_360P) {
                    param.setResolution(360, 640);
                } else if (resolution == BLX_RECORD_RESOLUTION_540P) {
                    param.setResolution(540, 960);
                } else if (resolution == BLX_RECORD_RESOLUTION_720P) {
                    param.setResolution(720, 1280);
                } else if (resolution == BLX_RECORD_RESOLUTION_1080P) {
                    param.setResolution(1080, 1920);
                }
            }
            if (jParam.containsKey("videoBitRate"))
                param.setVideoBitRate(jParam.getIntValue("videoBitRate"));
            if (jParam.containsKey("audioSampleRate")) {
                int audioSampleRate = jParam.getIntValue("audioSampleRate");
                // Both the default code 0 and code 2 give 44100, and code 1 gives 16000.
                if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_DEFAULT) {
                    param.setSampleRate(44100);
                } else if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_RATE16000) {
                    param.setSampleRate(16000);
                } else if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_RATE44100) {
                    param.setSampleRate(44100);
                }
            }
            if (jParam.containsKey("muxerDataType")) {
                int type = jParam.getIntValue("muxerDataType");
                if (type == BLX_RECORD_MUXER_DATA_TYPE_CAMERA) {
                    param.setMuxerType(EncoderParameter.MuxerType.CAMERA);
                } else if (type == BLX_RECORD_MUXER_DATA_TYPE_EDIT) {
                    param.setMuxerType(EncoderParameter.MuxerType.EDIT);
                }
            }
            if (jParam.containsKey("iFrameInterval"))
                param.setIFrameInterval(jParam.getIntValue("iFrameInterval"));
            if (jParam.containsKey("audioBitRate"))
                param.setAudioBitRate(jParam.getIntValue("audioBitRate"));
            if (jParam.containsKey("encoderType")) {
                int type = jParam.getIntValue("encoderType");
                // Codes 0, 1 and 2 map to AUDIO, VIDEO and DEFAULT handle types respectively.
                if (type == BLX_RECORD_TRANSMIT_TYPE_AUDIO) {
                    param.setEncodeType(EncoderParameter.HandleType.AUDIO);
                } else if (type == BLX_RECORD_TRANSMIT_TYPE_NONE) {
                    param.setEncodeType(EncoderParameter.HandleType.VIDEO);
                } else if (type == 2) {
                    param.setEncodeType(EncoderParameter.HandleType.DEFAULT);
                }
            }
            if (jParam.containsKey("numberOfChannel"))
                param.setNumberOfChannel(jParam.getIntValue("numberOfChannel"));
            return param;
        } catch (Exception ex) {
            BloxLog.LogE(TAG, "parse config error", ex);
            return null;
        }
    }

    /**
     * Video frames are ignored until recording has started; the index is counted before rendering,
     * so it also counts frames whose render throws.
     */
    private void recordVideoFrame(final NativeGLFrame glFrame) {
        if (!mRecorderStarted.get()) return;
        try {
            ++mVideoFrameIndex;
            long time = System.currentTimeMillis();
            // The texture is drawn into the encoder surface on the GL thread, with setContext
            // pointing the renderer at that surface first.
            mFunctorContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mRenderer.setContext(mEncodeSurface);
                    mRenderer.render(glFrame.getTextureId(), glFrame.getWidth(), glFrame.getHeight(), glFrame.getTimeStampMs(), -1.0f);
                }
            });

            BloxLog.LogD(TAG, "VIDEO:" + "[render]" + " frameIndex = " + mVideoFrameIndex + " timeCost = " + (System.currentTimeMillis() - time));
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "VIDEO:" + "[render]" + " error", t);
            // On a render failure nothing is sent to the handler and no completion output is set
            // for this frame.
            return;
        }

        // The buffer sent here carries only a type and an end-of-stream flag; it tells record()
        // that a frame was drawn into the surface.
        mHandler.send(RECORD, convert(glFrame), false);
        if (mHasVideoCompletedTag) {
            mFunctorContext.setOutputBool(CURRENT_VIDEO_COMPLETED, true);
        }
    }

    private void snapShotVideoFrame(final NativeGLFrame glFrame) {
        // One-element array lets the GL-thread runnable hand its bitmap back to this method.
        final Bitmap[] bitmap = new Bitmap[1];
        mFunctorContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                bitmap[0] = mRenderer.snapshot(glFrame.getTextureId(), glFrame.getWidth(), glFrame.getHeight());
            }
        });

        Bitmap result = bitmap[0];

        if (result != null) {
            if (mSnapShotOrientation != 0) {
                try {
                    Matrix matrix = new Matrix();
                    // Rotates about the bitmap centre by mSnapShotOrientation; for a 90 turn of a
                    // 720 by 1280 snapshot, createBitmap gives 1280 by 720.
                    matrix.setRotate(mSnapShotOrientation, result.getWidth() / 2.0f, result.getHeight() / 2.0f);
                    Bitmap temp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                    Bitmap source = result;
                    result = temp;
                    // The unrotated bitmap is recycled only after the rotated copy exists; if
                    // createBitmap throws, the unrotated one is output instead.
                    source.recycle();
                } catch (Throwable t) {
                    BloxLog.LogE(TAG, "snapShotVideoFrame create error", t);
                }
            }
            BloxLog.LogD(TAG, "snapShotVideoFrame , bitmap w = " + result.getWidth() + " h = " + result.getHeight());
            mFunctorContext.setOutputObject(SNAPSHOT, result);
        } else {
            BloxLog.LogE(TAG, "snapShotVideoFrame , empty bitmap");
        }
    }

    /**
     * A frame whose platform tag is "lastFrame" becomes the end-of-stream buffer; type 1 is the
     * video track, as record() reads it.
     */
    private MediaBuffer convert(NativeGLFrame nglFrame) {
        MediaBuffer buffer = new MediaBuffer();
        buffer.type = 1;
        // flags of -1 mark the end frame
        buffer.flags = "lastFrame".equals(nglFrame.getPlatformTag()) ? -1 : 0;
        return buffer;
    }

    /**
     * Synchronized with startRecord and stopRecord so the handler thread never writes to a stream
     * that another thread is opening or closing.
     */
    private synchronized void record(MediaBuffer buffer) {
        String tag = "";
        long index = 0;
        if (buffer.type == 1) {
            tag = "VIDEO:" + "[record]";
            index = mVideoFrameIndex;
        } else if (buffer.type == 2) {
            tag = "AUDIO:" + "[record]";
            index = mAudioFrameIndex;
        } else {
            BloxLog.LogE(TAG, "record failed, unknown type");
            return;
        }
        // mOutputStream is null before a successful start, after stop, and after an end frame has
        // finished the stream, so late buffers only log here.
        if (mOutputStream == null) {
            BloxLog.LogE(TAG, tag + " failed, recorder not created");
            return;
        }
        try {
            long time = System.currentTimeMillis();
            boolean eof = buffer.flags == -1;
            if (eof) {
                BloxLog.LogW(TAG, tag + " endFrame");
            }
            mOutputStream.writeNextFrame(buffer);
            BloxLog.LogD(TAG, tag + " index = " + index + " timeCost = " + (System.currentTimeMillis() - time));
            // After an end frame the stream is closed only once finished() reports true; until
            // then it stays open for further frames.
            if (eof && mOutputStream.finished()) {
                BloxLog.LogD(TAG, "record finished");
                mOutputStream.close();
                mOutputStream = null;
                notifyFinished();
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, tag + " error", t);
        }
    }

    /**
     * Audio frames with no mediaFrame are dropped before the index is counted, so mAudioFrameIndex
     * counts only frames actually sent.
     */
    private void recordAudioFrame(BloxAudioFrame audioFrame) {
        if (!mRecorderStarted.get()) return;
        if (audioFrame.mediaFrame == null) {
            BloxLog.LogE(TAG, "recordAudioFrame failed, audioFrame invalid");
            return;
        }
        ++mAudioFrameIndex;
        mHandler.send(RECORD, convert(audioFrame), false);
        if (mHasAudioCompletedTag) {
            mFunctorContext.setOutputBool(CURRENT_AUDIO_COMPLETED, true);
        }
    }

    /**
     * Unlike video, the audio samples themselves travel in the buffer; for example a timeStamp of
     * 66000 gives pts 66, and isEndFrame maps to the same -1 end flag.
     */
    private MediaBuffer convert(BloxAudioFrame frame) {
        MediaBuffer buffer = new MediaBuffer();
        buffer.type = 2;
        buffer.flags = frame.mediaFrame.isEndFrame() ? -1 : 0;
        buffer.pts = frame.mediaFrame.timeStamp / TIME_BASE;
        MediaFrame mediaFrame = frame.mediaFrame;
        buffer.size = mediaFrame.length;
        buffer.data = mediaFrame.data;
        buffer.offset = 0;
        return buffer;
    }

    private String generateDefaultEncodePath() {
        // Builds a file name in the app's external cache dir such as tmp_ followed by the current
        // millis and .mp4, so each start without a path gets a new file.
        String defaultPath = GlobalContext.getApplication().getExternalCacheDir() + File.separator + "tmp_" + System.currentTimeMillis() + ".mp4";
        BloxLog.LogD(TAG, "generateDefaultEncodePath = " + defaultPath);
        return defaultPath;
    }

    /**
     * Returns at once if already started; when mParam is null it only logs, so no FAILED output is
     * produced for that case.
     */
    private synchronized void startRecord() {
        if (mRecorderStarted.get()) {
            return;
        }
        long time = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "startRecord");
            stopRecord();
            if (mParam == null) {
                BloxLog.LogE(TAG, "param null, start failed");
                return;
            }
            BloxLog.LogD(TAG, "RecordParam = " + mParam);
            // A config without a path gets a new default file for each recording; notifyFinished
            // reports the file of this recording.
            mOutputPath = TextUtils.isEmpty(mParam.outputPath)
                    ? generateDefaultEncodePath() : mParam.outputPath;
            MediaOutputStream.Options opt = new MediaOutputStream.Options();
            opt.type = mParam.encoderParams.getType();
            // Audio/video sync is requested only for the EDIT muxer type, not for CAMERA.
            opt.avSync = (mParam.muxerDataType == Data.MuxerDataType.EDIT);
            opt.orientation = mParam.orientation;

            opt.frameRate = mParam.encoderParams.getFrameRate();
            opt.videoBitrate = mParam.encoderParams.getVideoBitrate();
            opt.iFrameInterval = mParam.encoderParams.getIFrameInterval();

            opt.sampleRate = mParam.encoderParams.getSampleRate();
            opt.channelCount = mParam.encoderParams.getChannelCount();
            opt.audioBitrate = mParam.encoderParams.getAudioBitrate();
            opt.width = mParam.encoderParams.getWidth();
            opt.height = mParam.encoderParams.getHeight();
            // Surface input is always requested, which is what getSurface below supplies to the
            // renderer.
            opt.useSurface = true;
            mOutputStream = new MediaOutputStream();
            // When open fails FAILED is reported with code -1000 and mRecorderStarted stays false,
            // so incoming frames keep being dropped.
            if (!mOutputStream.open(mOutputPath, opt)) {
                notifyError(-1000, "startRecord error");
                return;
            }
            mEncodeSurface = mOutputStream.getSurface();
            // Frame counters restart at zero for every new recording.
            mVideoFrameIndex = 0;
            mAudioFrameIndex = 0;
            mRecorderStarted.set(true);
        } catch (Throwable t) {
            BloxLog.LogE(TAG, " startRecord error", t);
            notifyError(-1000, "Recorder init error");
        }
        BloxLog.LogD(TAG, "startRecord timeCost = " + (System.currentTimeMillis() - time));
    }

    /**
     * Clears the started flag first so onExecute stops handing out new frames while the stream is
     * being closed.
     */
    private synchronized void stopRecord() {
        if (!mRecorderStarted.get()) {
            return;
        }
        mRecorderStarted.set(false);
        long time = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "stopRecord");
            if (mOutputStream != null) {
                // When no end frame has completed the stream yet, an empty buffer is written for
                // each track the configured type contains, type 1 for video and 2 for audio,
                // before closing.
                if (!mOutputStream.finished()) {
                    if (MediaType.hasVideo(mParam.encoderParams.getType())) {
                        MediaBuffer buffer = new MediaBuffer();
                        buffer.type = 1;
                        mOutputStream.writeNextFrame(buffer);
                    }
                    if (MediaType.hasAudio(mParam.encoderParams.getType())) {
                        MediaBuffer buffer = new MediaBuffer();
                        buffer.type = 2;
                        mOutputStream.writeNextFrame(buffer);
                    }
                }
                mOutputStream.close();
                mOutputStream = null;
                // COMPLETED is reported whenever a stream was open here, even if it was not
                // finished by an end frame.
                notifyFinished();
            }
        } catch (Throwable t) {
            BloxLog.LogE(TAG, "stopRecord, error", t);
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "stopRecord, close error", e);
                }
                mOutputStream = null;
            }
            // Any failure while ending or closing is reported as FAILED with code -1001.
            notifyError(-1001, "Recorder stop error");
        }
        BloxLog.LogD(TAG, "stopRecord timeCost = " + (System.currentTimeMillis() - time));
    }

    /**
     * The output is set through addQueueTask rather than directly, since this can run on the
     * handler thread; the path is captured now, when the call is made.
     */
    private void notifyFinished() {
        final BloxPath p = new BloxPath();
        p.path = mOutputPath;
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                mFunctorContext.setOutputObject(COMPLETED, p);
            }
        });
    }

    /**
     * Also queued through addQueueTask; each call builds a fresh map holding code and msg.
     */
    private void notifyError(final int code, final String msg) {
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("msg", msg);
                mFunctorContext.setOutputObject(FAILED, map);
            }
        });
    }
}
