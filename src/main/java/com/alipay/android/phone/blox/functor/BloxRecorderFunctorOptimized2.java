/*
 * Records GL video frames and audio frames from a functor graph into a media file through
 * MediaOutputStream2, and can also emit a bitmap snapshot of a video frame. onExecute drives
 * everything: it handles the START, STOP and SNAPSHOT inputs, draws each VIDEO texture onto the
 * encoder surface via the GL thread, and hands one MediaBuffer per frame to mHandler, whose
 * handle() passes it to record() for writing. startRecord opens the stream from mParam, which must
 * first be supplied through the config option. stopRecord writes end frames, and the eos callback
 * then closes the stream and emits COMPLETED. mRecorderStarted gates every frame, and startRecord,
 * stopRecord and record are synchronized on the instance.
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
import com.alipay.xmedia.mediaio.MediaOutputStream2;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxRecorderFunctorOptimized2 extends BloxBaseFunctor {
    private static final String TAG = "BloxRecorderFunctorOptimized2";
    
    // 视频流完成输出
    private static final String CURRENT_VIDEO_COMPLETED = "CURRENT_VIDEO_COMPLETED";
    
    // 音频流完成输出
    private static final String CURRENT_AUDIO_COMPLETED = "CURRENT_AUDIO_COMPLETED";
    
    // 音频帧时间戳换算为 pts 时的除数
    private static final long TIME_BASE = 1000;
    
    /**
     * Message codes for mHandler: handle() sends RECORD to record(), START_RECORD to startRecord()
     * and STOP_RECORD to stopRecord().
     */
    private static final int START_RECORD = 0;
    private static final int RECORD = 1;
    private static final int STOP_RECORD = 2;
    
    /**
     * Output entry names for the finished file path, the snapshot bitmap and the error map.
     */
    private static final String COMPLETED = "COMPLETED";
    private static final String SNAPSHOT = "SNAPSHOT";
    private static final String FAILED = "FAILED";
    
    /**
     * Fixed in onInitialize by whether the graph declares the matching output entry; when false,
     * the per-frame completed signal is skipped.
     */
    private boolean mHasVideoCompletedTag = false;
    private boolean mHasAudioCompletedTag = false;
    
    /**
     * Values of the JSON resolution key, which parseJsonParam turns into width and height pairs.
     */
    private static final int BLX_RECORD_RESOLUTION_360P = 0;
    private static final int BLX_RECORD_RESOLUTION_540P = 1;
    private static final int BLX_RECORD_RESOLUTION_720P = 2;
    private static final int BLX_RECORD_RESOLUTION_1080P = 3;
    
    /**
     * Values of the JSON audioSampleRate key; DEFAULT and RATE44100 both yield 44100.
     */
    private static final int BLX_AUDIO_ENCODE_SAMPLE_DEFAULT = 0;
    private static final int BLX_AUDIO_ENCODE_SAMPLE_RATE16000 = 1;
    private static final int BLX_AUDIO_ENCODE_SAMPLE_RATE44100 = 2;
    
    private static final int BLX_RECORD_MUXER_DATA_TYPE_CAMERA = 0;
    private static final int BLX_RECORD_MUXER_DATA_TYPE_EDIT = 1;
    
    /**
     * Values of the JSON encoderType key: 0 selects AUDIO, 1 selects VIDEO, and 2, which has no
     * constant, selects DEFAULT.
     */
    private static final int BLX_RECORD_TRANSMIT_TYPE_AUDIO = 0;
    private static final int BLX_RECORD_TRANSMIT_TYPE_NONE = 1;
    
    private SimpleHandler mHandler;
    private Renderer mRenderer;
    private MediaOutputStream2 mOutputStream;
    /**
     * Input surface taken from mOutputStream after a successful open; recordVideoFrame points
     * mRenderer at it before every draw.
     */
    private Surface mEncodeSurface;
    
    private boolean mAutoRun = false;
    /**
     * True only from a successful open in startRecord until the next stopRecord; frames that
     * arrive while it is false are dropped.
     */
    private AtomicBoolean mRecorderStarted = new AtomicBoolean(false);
    
    /**
     * Per-recording counters that startRecord resets to 0; they appear only in log lines.
     */
    private long mAudioFrameIndex = 0;
    private long mVideoFrameIndex = 0;
    
    /**
     * Set by a SNAPSHOT input and cleared once a VIDEO frame has been captured, so the request
     * waits for the next frame that arrives.
     */
    private boolean mReceiveSnapShotingInput = false;
    private int mSnapShotOrientation = 0;
    
    /**
     * Settings from the config option; startRecord refuses to run while this is null and takes a
     * new default path for each recording when its outputPath is empty.
     */
    private EncoderParameter mParam;
    
    public BloxRecorderFunctorOptimized2() {
        // The renderer is built in the constructor, not in onInitialize, so a fillMode option set
        // before initialization already has an object to act on.
        mRenderer = new Renderer();
    }
    
    @Override
    public boolean onInitialize(FunctorContext functorContext) throws FunctorContextInvalidException {
        // Each message code runs its matching method with the message payload; record() expects a
        // MediaBuffer, which is all that convert() produces.
        mHandler = new SimpleHandler(TAG) {
            @Override
            public void handle(int what, Object msg) {
                switch (what) {
                    case RECORD:
                        record((MediaBuffer) msg);
                        break;
                    case START_RECORD:
                        startRecord();
                        break;
                    case STOP_RECORD:
                        stopRecord();
                        break;
                }
            }
        };
        mHandler.init();
        
        // 初始化渲染器
        mRenderer.init(mFunctorContext);
        mRenderer.useAspectFit(true);
        
        // outputEntryNum is checked once here, so the completed flags follow the graph wiring as
        // it stands at initialization.
        mHasAudioCompletedTag = functorContext.outputEntryNum(CURRENT_AUDIO_COMPLETED) > 0;
        mHasVideoCompletedTag = functorContext.outputEntryNum(CURRENT_VIDEO_COMPLETED) > 0;
        BloxLog.LogD(TAG, "onInitialize this = " + this + " option  videoCompleteOut ="
                     + " " + mHasVideoCompletedTag + " audioCompleteOut = "
                     + mHasAudioCompletedTag);
        return true;
    }
    
    @Override
    public boolean onExecute(FunctorContext functorContext) throws FunctorContextInvalidException {
        // Called at the start of every run; notifyFinished and notifyError pass their output
        // writes to addQueueTask instead of setting outputs directly.
        excuteQueueTask();
        
        // With autoRun set, this calls startRecord on every run. After a success the started flag
        // makes it return at once, and after a failed open it simply tries again.
        if (mFunctorContext.popInput("START", 0) || mAutoRun) {
            startRecord();
        }
        
        if (mFunctorContext.popInput("STOP", 0)) {
            stopRecord();
        }
        
        // An int SNAPSHOT input supplies the rotation in degrees; a plain SNAPSHOT input requests
        // an unrotated capture.
        if (functorContext.hasInputInt("SNAPSHOT", 0)) {
            mSnapShotOrientation = functorContext.popInputInt("SNAPSHOT", 0);
            BloxLog.LogD(TAG, "snapShot, SnapShotOrientation = " + mSnapShotOrientation);
            mReceiveSnapShotingInput = true;
        } else if (functorContext.popInput("SNAPSHOT", 0)) {
            mSnapShotOrientation = 0;
            BloxLog.LogD(TAG, "snapShot, no Orientation");
            mReceiveSnapShotingInput = true;
        }
        
        // The frame is popped from VIDEO only after both the recording and any pending snapshot
        // have used it.
        NativeGLFrame glFrame = functorContext.getGLFrame("VIDEO", 0, false);
        if (glFrame != null) {
            recordVideoFrame(glFrame);
            if (mReceiveSnapShotingInput) {
                snapShotVideoFrame(glFrame);
                mReceiveSnapShotingInput = false;
            }
            functorContext.popInput("VIDEO", 0);
        }
        
        BloxAudioFrame audioFrame = functorContext.popAudioFrame("AUDIO", 0);
        if (audioFrame != null) {
            recordAudioFrame(audioFrame);
        }
        
        return true;
    }
    
    @Override
    public boolean onUninitialize(FunctorContext fctx) throws FunctorContextInvalidException {
        // Stopping before the renderer and handler are released lets the end frames reach the
        // stream while it still exists.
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
        // Keys are matched by both name and value type, so a config of any other type leaves
        // mParam unchanged.
        if ("autoRun".equals(key) && value instanceof Boolean) {
            mAutoRun = (Boolean) value;
        } else if ("config".equals(key) && value instanceof EncoderParameter) {
            mParam = (EncoderParameter) value;
        } else if ("config".equals(key) && value instanceof JSONObject) {
            mParam = parseJsonParam((JSONObject) value);
        } else if ("start".equals(key) && value instanceof Boolean) {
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
        
        // This is a separate if rather than another branch, so fillMode is checked for every key;
        // any string other than aspectFit or aspectFill is ignored.
        if ("fillMode".equals(key) && value instanceof String) {
            String fillmode = (String) value;
            if ("aspectFit".equals(fillmode)) {
                mRenderer.useAspectFit(true);
            } else if ("aspectFill".equals(fillmode)) {
                mRenderer.useAspectFit(false);
            }
        }
    }
    
    /**
     * Copies each key that is present into a new EncoderParameter and leaves absent keys at
     * whatever defaults EncoderParameter has. Codes outside the known values are silently skipped,
     * and any exception gives null, which later makes startRecord fail.
     */
    private EncoderParameter parseJsonParam(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            EncoderParameter param = new EncoderParameter();
            if (object.containsKey("fps")) {
                int fps = object.getIntValue("fps");
                param.setFrameRate(fps);
            }
            if (object.containsKey("resolution")) {
                int resolution = object.getIntValue("resolution");
                // For example, resolution 2 gives setResolution(720, 1280); a value such as 7
                // leaves the resolution unset.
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
            if (object.containsKey("videoBitRate")) {
                int videoBitRate = object.getIntValue("videoBitRate");
                param.setVideoBitRate(videoBitRate);
            }
            if (object.containsKey("audioSampleRate")) {
                int audioSampleRate = object.getIntValue("audioSampleRate");
                if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_DEFAULT) {
                    param.setSampleRate(44100);
                } else if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_RATE16000) {
                    param.setSampleRate(16000);
                } else if (audioSampleRate == BLX_AUDIO_ENCODE_SAMPLE_RATE44100) {
                    param.setSampleRate(44100);
                }
            }
            if (object.containsKey("muxerDataType")) {
                int muxerDataType = object.getIntValue("muxerDataType");
                if (muxerDataType == BLX_RECORD_MUXER_DATA_TYPE_CAMERA) {
                    param.setMuxerType(EncoderParameter.MuxerType.CAMERA);
                } else if (muxerDataType == BLX_RECORD_MUXER_DATA_TYPE_EDIT) {
                    param.setMuxerType(EncoderParameter.MuxerType.EDIT);
                }
            }
            if (object.containsKey("iFrameInterval")) {
                int iFrameInterval = object.getIntValue("iFrameInterval");
                param.setIFrameInterval(iFrameInterval);
            }
            if (object.containsKey("audioBitRate")) {
                int audioBitRate = object.getIntValue("audioBitRate");
                param.setAudioBitRate(audioBitRate);
            }
            if (object.containsKey("encoderType")) {
                int encodeType = object.getIntValue("encoderType");
                // The constant names do not match the results: TRANSMIT_TYPE_NONE maps to
                // HandleType.VIDEO, and 2 maps to DEFAULT.
                if (encodeType == BLX_RECORD_TRANSMIT_TYPE_AUDIO) {
                    param.setEncodeType(EncoderParameter.HandleType.AUDIO);
                } else if (encodeType == BLX_RECORD_TRANSMIT_TYPE_NONE) {
                    param.setEncodeType(EncoderParameter.HandleType.VIDEO);
                } else if (encodeType == 2) {
                    param.setEncodeType(EncoderParameter.HandleType.DEFAULT);
                }
            }
            if (object.containsKey("numberOfChannel")) {
                param.setNumberOfChannel(object.getIntValue("numberOfChannel"));
            }
            return param;
        } catch (Exception e) {
            BloxLog.LogE(TAG, "parse config error", e);
        }
        return null;
    }
    
    private synchronized void startRecord() {
        // A second start while already recording is ignored, so repeated START inputs or autoRun
        // never reopen the stream.
        if (mRecorderStarted.get()) {
            return;
        }
        long startRecordTime = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "startRecord");
            stopRecord();
            // Without a config there is nothing to open; no FAILED output is sent in this case,
            // only a log entry.
            if (mParam == null) {
                BloxLog.LogE(TAG, "param null, start failed");
                return;
            }
            BloxLog.LogD(TAG, "RecordParam = " + mParam);
            // The default path is not stored back into mParam, so each later recording with the
            // same config gets a new file.
            final String outputPath = TextUtils.isEmpty(mParam.outputPath)
                    ? generateDefaultEncodePath() : mParam.outputPath;
            
            mOutputStream = new MediaOutputStream2();
            final MediaOutputStream2 stream = mOutputStream;
            MediaOutputStream2.Options options = new MediaOutputStream2.Options();
            options.type = mParam.encoderParams.getType();
            // A/V sync is requested only for EDIT muxer data; CAMERA data is muxed without it.
            options.avSync = (mParam.muxerDataType == Data.MuxerDataType.EDIT);
            options.orientation = mParam.orientation;
            options.frameRate = mParam.encoderParams.getFrameRate();
            options.videoBitrate = mParam.encoderParams.getVideoBitrate();
            options.iFrameInterval = mParam.encoderParams.getIFrameInterval();
            options.sampleRate = mParam.encoderParams.getSampleRate();
            options.channelCount = mParam.encoderParams.getChannelCount();
            options.audioBitrate = mParam.encoderParams.getAudioBitrate();
            options.width = mParam.encoderParams.getWidth();
            options.height = mParam.encoderParams.getHeight();
            options.useSurface = true;
            // Runs once end of stream is reported and the stream says it is finished. It then
            // closes the stream, drops the reference so record() rejects later buffers, and queues
            // the COMPLETED output.
            options.eosCallback = new MediaOutputStream2.EosCallback() {
                @Override
                public void updateEosState(boolean eos) {
                    if (eos && stream.finished()) {
                        BloxLog.LogD(TAG, "record finished");
                        synchronized (BloxRecorderFunctorOptimized2.this) {
                            if (mOutputStream == stream) {
                                mOutputStream = null;
                            }
                        }
                        stream.close();
                        notifyFinished(outputPath);
                    }
                }
            };
            
            // On a failed open the started flag stays false, so no frames are written and FAILED
            // carries code -1000.
            if (!mOutputStream.open(outputPath, options)) {
                notifyError(-1000, "startRecord error");
                return;
            }
            // The surface must be fetched before the started flag is set, because recordVideoFrame
            // renders onto it as soon as the flag is true.
            mEncodeSurface = mOutputStream.getSurface();
            mVideoFrameIndex = 0;
            mAudioFrameIndex = 0;
            mRecorderStarted.set(true);
        } catch (Throwable e) {
            BloxLog.LogE(TAG, " startRecord error", e);
            notifyError(-1000, "Recorder init error");
        }
        BloxLog.LogD(TAG, "startRecord timeCost = " + (System.currentTimeMillis() - startRecordTime));
    }
    
    private synchronized void stopRecord() {
        // A stop without a running recording does nothing, which also makes the stop in
        // onUninitialize harmless.
        if (!mRecorderStarted.get()) {
            return;
        }
        // The flag is cleared before the end frames are written, so frames arriving during the
        // stop are dropped instead of landing after the end markers.
        mRecorderStarted.set(false);
        long stopRecordTime = System.currentTimeMillis();
        try {
            BloxLog.LogD(TAG, "stopRecord");
            if (mOutputStream != null && !mOutputStream.finished()) {
                // 写入空帧作为结束帧
                if (MediaType.hasVideo(mParam.encoderParams.getType())) {
                    MediaBuffer endFrame = new MediaBuffer();
                    endFrame.type = 1;
                    mOutputStream.writeNextFrame(endFrame);
                }
                if (MediaType.hasAudio(mParam.encoderParams.getType())) {
                    MediaBuffer endFrame = new MediaBuffer();
                    endFrame.type = 2;
                    mOutputStream.writeNextFrame(endFrame);
                }
            }
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "stopRecord, error", e);
            notifyError(-1001, "Recorder stop error");
        }
        BloxLog.LogD(TAG, "stopRecord timeCost = " + (System.currentTimeMillis() - stopRecordTime));
    }
    
    /**
     * Reports the path the finished file was opened with as the COMPLETED output.
     */
    private void notifyFinished(String outputPath) {
        final BloxPath bloxPath = new BloxPath();
        bloxPath.path = outputPath;
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                mFunctorContext.setOutputObject(COMPLETED, bloxPath);
            }
        });
    }
    
    /**
     * Packs the code and message into a map under the keys code and msg for the FAILED output;
     * -1000 is used for start failures and -1001 for stop failures.
     */
    private void notifyError(final int code, final String msg) {
        addQueueTask(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> err = new HashMap<>();
                err.put("code", code);
                err.put("msg", msg);
                mFunctorContext.setOutputObject(FAILED, err);
            }
        });
    }
    
    /**
     * Produces, for example, <external cache dir>/tmp_1700000000000.mp4, taking the current
     * millisecond time as the unique part of the name.
     */
    private String generateDefaultEncodePath() {
        String path = GlobalContext.getApplication().getExternalCacheDir() + File.separator
                      + "tmp_" + System.currentTimeMillis() + ".mp4";
        BloxLog.LogD(TAG, "generateDefaultEncodePath = " + path);
        return path;
        
    }
    
    /**
     * A frame without mediaFrame is rejected before the counter moves, so the index counts only
     * frames that were actually sent to mHandler.
     */
    private void recordAudioFrame(BloxAudioFrame audioFrame) {
        if (!mRecorderStarted.get()) {
            return;
        }
        if (audioFrame.mediaFrame == null) {
            BloxLog.LogE(TAG, "recordAudioFrame failed, audioFrame invalid");
            return;
        }
        mAudioFrameIndex++;
        mHandler.send(RECORD, convert(audioFrame), false);
        if (mHasAudioCompletedTag) {
            mFunctorContext.setOutputBool(CURRENT_AUDIO_COMPLETED, true);
        }
    }
    
    /**
     * The picture reaches the encoder by drawing the GL texture onto mEncodeSurface. The
     * MediaBuffer sent afterwards carries only the type and the end flag.
     */
    private void recordVideoFrame(final NativeGLFrame glFrame) {
        if (!mRecorderStarted.get()) {
            return;
        }
        mVideoFrameIndex++;
        try {
            long timeCost = System.currentTimeMillis();
            // The logged timeCost covers the time runOnGLThread took to return. If rendering
            // throws, the frame is never sent to mHandler and no completed signal is set.
            mFunctorContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mRenderer.setContext(mEncodeSurface);
                    mRenderer.render(glFrame.getTextureId(), glFrame.getWidth(),
                                     glFrame.getHeight(), glFrame.getTimeStampMs(), -1.0F);
                }
            });
            BloxLog.LogD(TAG, "VIDEO:[render] frameIndex = " + mVideoFrameIndex + " timeCost = "
                              + (System.currentTimeMillis() - timeCost));
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "VIDEO:[render] error", e);
            return;
        }
        mHandler.send(RECORD, convert(glFrame), false);
        if (mHasVideoCompletedTag) {
            mFunctorContext.setOutputBool(CURRENT_VIDEO_COMPLETED, true);
        }
    }
    
    /**
     * Captures the texture through mRenderer on the GL thread. The one-element array lets the
     * runnable hand the bitmap back, and it is read as soon as runOnGLThread returns.
     */
    private void snapShotVideoFrame(final NativeGLFrame glFrame) {
        
        final Bitmap[] bitmap = new Bitmap[1];
        mFunctorContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                bitmap[0] = mRenderer.snapshot(glFrame.getTextureId(),
                                               glFrame.getWidth(), glFrame.getHeight());
            }
        });
        Bitmap bm = bitmap[0];
        if (bm != null) {
            // 按输入的角度旋转截图
            if (mSnapShotOrientation != 0) {
                try {
                    Matrix matrix = new Matrix();
                    // The rotation is about the bitmap centre with filtering, so a 720x1280
                    // capture at 90 degrees comes out as 1280x720. The source is recycled only
                    // after the new bitmap exists, and if creation throws, the unrotated original
                    // is emitted.
                    matrix.setRotate(mSnapShotOrientation, (float) bm.getWidth() / 2,
                                     (float) bm.getHeight() / 2);
                    Bitmap source = bm;
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                                             bm.getHeight(), matrix, true);
                    source.recycle();
                } catch (Throwable e) {
                    BloxLog.LogE(TAG, "snapShotVideoFrame create error", e);
                }
            }
            BloxLog.LogD(TAG, "snapShotVideoFrame , bitmap w = " + bm.getWidth() + " h = "
                              + bm.getHeight());
            mFunctorContext.setOutputObject(SNAPSHOT, bm);
        } else {
            BloxLog.LogE(TAG, "snapShotVideoFrame , empty bitmap");
        }
        
    }
    
    /**
     * Chooses the log label and counter from buffer.type (1 for video, 2 for audio) and rejects
     * any other type. Buffers that arrive before the stream opens, after a stop, or after the eos
     * callback has cleared it are dropped with an error log.
     */
    private synchronized void record(MediaBuffer buffer) {
        String category;
        long index;
        if (buffer.type == 1) {
            category = "VIDEO:[record]";
            index = mVideoFrameIndex;
        } else if (buffer.type == 2) {
            category = "AUDIO:[record]";
            index = mAudioFrameIndex;
        } else {
            BloxLog.LogE(TAG, "record failed, unknown type");
            return;
        }
        if (mOutputStream == null) {
            BloxLog.LogE(TAG, category + " failed, recorder not created");
            return;
        }
        if (!mRecorderStarted.get()) {
            BloxLog.LogE(TAG, category + " failed, recorder stopped");
            return;
        }
        try {
            final long timeCost = System.currentTimeMillis();
            // A flags value of -1 marks the last frame; here it only changes the log level, and
            // the buffer is written like any other.
            boolean isEndFrame = (buffer.flags == -1);
            if (isEndFrame) {
                BloxLog.LogW(TAG, category + " endFrame");
            }
            mOutputStream.writeNextFrame(buffer);
            BloxLog.LogD(TAG, category + " index = " + index + " timeCost = "
                              + (System.currentTimeMillis() - timeCost));
        } catch (Throwable e) {
            BloxLog.LogE(TAG, category + " error", e);
        }
    }
    
    /**
     * The pts is the frame timeStamp divided by TIME_BASE, so a timeStamp of 2,000,000 gives a pts
     * of 2000. The buffer shares the frame's data array instead of copying it, starting at offset
     * 0.
     */
    private MediaBuffer convert(BloxAudioFrame audioFrame) {
        MediaBuffer buffer = new MediaBuffer();
        buffer.type = 2;
        buffer.flags = audioFrame.mediaFrame.isEndFrame() ? -1 : 0;
        buffer.pts = audioFrame.mediaFrame.timeStamp / TIME_BASE;
        buffer.size = audioFrame.mediaFrame.length;
        buffer.data = audioFrame.mediaFrame.data;
        buffer.offset = 0;
        return buffer;
    }
    
    /**
     * Only type and flags are filled in; a platform tag of lastFrame sets flags to -1 so that
     * record() logs an end frame.
     */
    private MediaBuffer convert(NativeGLFrame glFrame) {
        MediaBuffer buffer = new MediaBuffer();
        buffer.type = 1;
        buffer.flags = "lastFrame".equals(glFrame.getPlatformTag()) ? -1 : 0;
        return buffer;
    }
}
