/*
 * Re-encodes a local video through a native Blox processing graph, optionally overlaying static
 * bitmap pasters, rotating the frames, and replacing or mixing the audio with a music file.
 * Callers set up the instance with addMark, addMusic and rotate, then call prepare. prepare builds
 * and runs the graph from a JSON description and pushes decoder, encoder, paster and callback
 * options into it, and processor then starts the decoder sources. Results arrive asynchronously
 * through mNativeCallBack, which turns native events into Callback calls and records the output
 * path. Settings changed after prepare never reach the graph, and release stops it and resets the
 * audio, paster and callback state.
 */
package com.alipay.xmedia.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.android.phone.blox.data.BloxPasterItem;
import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.data.BloxSize;
import com.alipay.android.phone.blox.framework.BloxRuntime;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.NativeCallBack;
import com.alipay.android.phone.blox.output.EncoderParameter;
import com.alipay.android.phone.blox.source.DecoderParameter;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.editor.common.AudioInfo;
import com.alipay.xmedia.editor.common.BgmParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APMVideoProcessor {

    private static final String TAG = "APMVideoProcessor";

    /**
     * Receiver of results, set by processor and cleared by release; native events that arrive
     * while it is null are dropped.
     */
    private Callback mCallback;
    private String mInputPath;
    /**
     * Video track info of the input, read once in the constructor. Its width, height, rotation,
     * frame rate and bitrate drive the encoder resolution, the paster scaling and the paster
     * canvas size.
     */
    private MediaInfo mVideoInfo;
    /**
     * Audio track info of the input, used for the original-sound duration and the encoder audio
     * format; addMusic treats null as a file without an audio track.
     */
    private MediaInfo mAudioInfo;
    /**
     * Path of the finished file, filled in from the recorder's success event rather than when the
     * output file is created; empty after release.
     */
    private String mOutputPath;

    /**
     * Extra rotation in degrees set through rotate. At 0 no transform option is sent, and 90 or
     * 270 also swap the encoded width and height.
     */
    private int mOrientation;
    /**
     * Static pasters collected by addMark; prepare hands them to the PastersSource node only when
     * the list is non-empty.
     */
    List<BloxPasterItem> mPasterItems = new ArrayList<>();
    /**
     * Music settings from addMusic; null means no music decoder is configured or started.
     */
    private BgmParam mBgmParam;
    /**
     * Whether the input's own audio goes into the output. It starts true when the input has an
     * audio track and is recomputed by every addMusic call.
     */
    private boolean mOriginalSound = true;

    private Context mContext;
    /**
     * Single graph for this processor: prepare initializes and runs it, and release stops it.
     */
    private Graph mGraph = new Graph();
    /**
     * Dispatches events from every registered callback node. recorderCallback sends a BloxPath on
     * success and a Map on failure, so the payload type, not only the node name, decides the
     * branch. The BloxPath test must stay ahead of the Map branch.
     */
    NativeCallBack mNativeCallBack = new NativeCallBack() {
        @Override
        public boolean onNativeCallBack(String s, String s2, Object data) {
            if ("recorderCallback".equals(s) && data instanceof BloxPath) {
                BloxPath bloxPath = (BloxPath) data;
                mOutputPath = bloxPath.path;
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onSuccess(mOutputPath);
                }
            } else if (("recorderCallback".equals(s) || "videoDecoderCallback".equals(s)
                || "bgmAudioDecoderCallback".equals(s) || "audioDecoderCallback".equals(s)
                || "audioMixerCallback".equals(s)) && data instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) data;
                // Failure payloads are maps that hold an integer under code and a message under
                // msg.
                int code = (int) map.get("code");
                String message = (String) map.get("msg");
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onFail(code, message);
                }
            } else if ("videoDecoderCallback".equals(s) && data instanceof Float) {
                // Decoder progress is a fraction, scaled to percent and truncated: 0.376 reports
                // 37.
                float progress = (float) data;
                Callback callback = mCallback;
                if (callback != null) {
                    callback.onProgress((int) (100 * progress));
                }
            }
            // Always reports the event as handled, even for names or payloads that match no
            // branch.
            return true;
        }
    };

    /**
     * Loads the native runtime before any graph or media call and keeps the context that
     * Graph.initialize needs later. The track info is parsed only here, so all later sizing uses
     * these cached values.
     */
    public APMVideoProcessor(Context context, String videoPath) {
        BloxRuntime.load(context);
        mContext = context;
        mInputPath = videoPath;

        // type 1: video track, type 2: audio track
        mVideoInfo = MediaInfo.parse(1, videoPath);
        mAudioInfo = MediaInfo.parse(2, videoPath);
        mOriginalSound = mAudioInfo != null;
    }

    /**
     * Creates an empty, timestamp-named .mp4 in the input's directory, so dir/a.mp4 yields
     * dir/<millis>.mp4, and deletes any file of that name first. Any exception is swallowed, and
     * the initial empty path is returned instead.
     */
    private String createOutputFile() {
        String path = "";
        try {
            String dir = new File(mInputPath).getParent();
            dir = dir + File.separator + System.currentTimeMillis() + ".mp4";
            File file = new File(dir);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            path = file.getAbsolutePath();
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * Configures the audio sources. When the original track and the music are both present each
     * gets weight 0.5; otherwise the one present gets 1.0. With neither, no audio decoder is
     * configured, which matches setEncodeParams dropping the audio track.
     */
    private void setDecodeParams() {
        DecoderParameter videoParameter = new DecoderParameter();
        videoParameter.setVideoPath(mInputPath);
        videoParameter.setHandleType(DecoderParameter.HandleType.VIDEO);
        mGraph.setOption("VideoDecoderSource", "config", videoParameter);

        // The input's own audio is described with the same BgmParam type as music, using the audio
        // track's duration times 1000 as its play duration.
        BgmParam original = null;
        if (mOriginalSound) {
            original = BgmParam.create();
            original.setDataSource(mInputPath);
            original.setPlayDurationUs(mAudioInfo.duration*1000L);
        }

        if (mBgmParam != null && original != null) {
            mGraph.setOption("AudioDecoderSource", "config", original);
            mGraph.setOption("AudioDecoderSource", "audioWeight", 0.5);
            mGraph.setOption("BgmAudioDecoderSource", "config", mBgmParam);
            mGraph.setOption("BgmAudioDecoderSource", "audioWeight", 0.5);
        } else if (mBgmParam != null) {
            mGraph.setOption("BgmAudioDecoderSource", "config", mBgmParam);
            mGraph.setOption("BgmAudioDecoderSource", "audioWeight", 1.0);
        } else if (original != null) {
            mGraph.setOption("AudioDecoderSource", "config", original);
            mGraph.setOption("AudioDecoderSource", "audioWeight", 1.0);
        }
    }

    /**
     * Builds the recorder's encoder settings and the mixer options. It reads mBgmParam and
     * mOriginalSound with the same tests as setDecodeParams, so the mixer input count matches the
     * decoders actually configured.
     */
    private void setEncodeParams() {
        EncoderParameter encoderParameter = new EncoderParameter();
        encoderParameter.setFrameRate(mVideoInfo.frameRate);
        encoderParameter.setIFrameInterval(1);
        encoderParameter.setOutputPath(mOutputPath);
        int width = mVideoInfo.width;
        int height = mVideoInfo.height;
        int rotationDegree = mVideoInfo.rotation;
        // Stored dimensions are before rotation, so a rotation of 90 or 270 swaps them: a
        // 1920x1080 track with rotation 90 encodes as 1080x1920.
        if (rotationDegree == 90 || rotationDegree == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // The requested orientation is applied by GLTransformFunctor and swaps the size again.
        // Rotating the 1080x1920 example by 90 gives 1920x1080, while 180 keeps the size.
        if (mOrientation != 0) {
            mGraph.setOption("GLTransformFunctor", "orientationDegree", mOrientation);
            if (mOrientation == 90 || mOrientation == 270) {
                int tmp = width;
                width = height;
                height = tmp;
            }
        }

        encoderParameter.setResolution(width, height);
        // With no stored bitrate the fallback is width*height*5, for example 1280*720*5 =
        // 4,608,000; using the unswapped size gives the same product.
        encoderParameter.setVideoBitRate(mVideoInfo.bitrate != 0 ? mVideoInfo.bitrate : mVideoInfo.width * mVideoInfo.height * 5);

        // With no music and no original sound the output is video only, with no audio track.
        if (mBgmParam == null && !mOriginalSound) {
            encoderParameter.setNeedAudioTrack(false);
            encoderParameter.setEncodeType(EncoderParameter.HandleType.VIDEO);
        } else {
            int sampleRate;
            int channelCount;
            int bitRate;
            // When the original sound is kept, its format sets the output audio format even if
            // music is mixed in; otherwise the music file's audio track is probed.
            if (mOriginalSound) {
                sampleRate = mAudioInfo.sampleRate;
                channelCount = mAudioInfo.channelCount;
                bitRate = mAudioInfo.bitrate;
            } else {
                MediaInfo mediaBGM = MediaInfo.parse(2, mBgmParam.bgmPath());
                sampleRate = mediaBGM.sampleRate;
                channelCount = mediaBGM.channelCount;
                bitRate = mediaBGM.bitrate;
            }
            encoderParameter.setSampleRate(sampleRate);
            encoderParameter.setNumberOfChannel(channelCount);
            // A zero bitrate falls back to 88000.
            encoderParameter.setAudioBitRate(bitRate != 0 ? bitRate : 88000);
            encoderParameter.setNeedAudioTrack(true);
            encoderParameter.setEncodeType(EncoderParameter.HandleType.DEFAULT);

            // The mixer uses the encoder's sample rate and channel count. Its input count is 2
            // when both the original sound and music are decoded, otherwise 1.
            AudioInfo audioInfo = new AudioInfo(sampleRate, channelCount, 1.0f);
            mGraph.setOption("AudioMixerFunctor", "config", audioInfo);
            mGraph.setOption("AudioMixerFunctor", "inputNum", (mBgmParam != null && mOriginalSound) ? 2 : 1);
        }

        encoderParameter.setMuxerType(EncoderParameter.MuxerType.EDIT);
        // This replaces the output path set earlier from mOutputPath with a newly created file;
        // mOutputPath itself is filled only when the recorder reports success.
        encoderParameter.setOutputPath(createOutputFile());
        mGraph.setOption("GLRecordFunctorOptimized2", "config", encoderParameter);
    }

    /**
     * Decodes the image file and delegates to the Bitmap overload. If decodeFile throws or returns
     * null, nothing is added.
     */
    public void addMark(float x, float y, String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            return;
        }
        if (bitmap == null) {
            return;
        }

        addMark(x, y, bitmap);
    }

    /**
     * Sizes the paster as a fraction of the displayed frame, with width and height swapped for
     * rotated tracks. A 270x192 bitmap on a 1920x1080 track with rotation 90 gets ratios 270/1080
     * = 0.25 and 192/1920 = 0.1. x and y go into the rect unchanged, and only pasters added before
     * prepare are used.
     */
    public void addMark(float x, float y, Bitmap bitmap) {
        int width = mVideoInfo.width;
        int hight = mVideoInfo.height;
        int rotation = mVideoInfo.rotation;
        if (rotation == 90 || rotation == 270) {
            int tmp = width;
            width = hight;
            hight = tmp;
        }

        float wRatio = (bitmap.getWidth() * 1.0f) / width;
        float hRatio = (bitmap.getHeight() * 1.0f) / hight;

        BloxRect bloxRect = new BloxRect(x, y, wRatio, hRatio);
        BloxPasterItem bloxPasterItem = BloxPasterItem.createStatic(bloxRect, 0,
            0.0f, bitmap);
        mPasterItems.add(bloxPasterItem);
    }

    /**
     * A null or empty path leaves any earlier music in place, but the original-sound flag is still
     * recomputed. It stays on only when sceneVoice is true and the input has an audio track.
     */
    public void addMusic(String musicPath, boolean sceneVoice) {
        if (!TextUtils.isEmpty(musicPath)) {
            mBgmParam = BgmParam.create();
            // The music's play duration follows the input audio track, or the video track when no
            // audio info was parsed, and the music is set to loop.
            MediaInfo info = mAudioInfo != null ? mAudioInfo : mVideoInfo;
            mBgmParam.setPlayDurationUs(info.duration*1000L);
            mBgmParam.setDataSource(musicPath);
            mBgmParam.setLoop(true);
        }
        mOriginalSound = sceneVoice ? (mAudioInfo == null ? false : true) : false;
    }

    /**
     * Parses the finished file's video track for its height; returns 0 before a success event has
     * set mOutputPath, and after release.
     */
    public int getHeight() {
        if (!TextUtils.isEmpty(mOutputPath)) {
            MediaInfo info = MediaInfo.parse(1, mOutputPath);
            return info.height;
        }
        return 0;
    }

    /**
     * Size in bytes of the finished file; 0 when there is no output path.
     */
    public long getSize() {
        if (!TextUtils.isEmpty(mOutputPath)) {
            return new File(mOutputPath).length();
        }
        return 0L;
    }

    public int getWidth() {
        if (!TextUtils.isEmpty(mOutputPath)) {
            MediaInfo info = MediaInfo.parse(1, mOutputPath);
            return info.width;
        }
        return 0;
    }

    /**
     * Initializes and runs the graph, then configures it. Returns false without setting any option
     * if initialize or run fails. Options are pushed only after run succeeds, and processor must
     * be called afterwards to start decoding.
     */
    public boolean prepare() {
        // Callback nodes that report video decoder progress and failures from the video decoder,
        // the mixer and both audio decoders. Each name matches one registered by setOption below
        // and one branch in mNativeCallBack.
        String failCallbackOutput = "    {\n" +
                "      \"functor\": \"CallBackFunctor\",\n" +
                "      \"name\": \"videoDecoderCallback\",\n" +
                "      \"inputs\": [\n" +
                "        \"DATA:decoder.failed\",\n" +
                "        \"DATA:decoder.progress\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"CallBackFunctor\",\n" +
                "      \"name\": \"audioMixerCallback\",\n" +
                "      \"inputs\": [\n" +
                "        \"DATA:mixer.failed\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"CallBackFunctor\",\n" +
                "      \"name\": \"audioDecoderCallback\",\n" +
                "      \"inputs\": [\n" +
                "        \"DATA:decoder.failed.audio\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"CallBackFunctor\",\n" +
                "      \"name\": \"bgmAudioDecoderCallback\",\n" +
                "      \"inputs\": [\n" +
                "        \"DATA:decoder.failed.bgm.audio\"\n" +
                "      ]\n" +
                "    },\n";
        // Video path: decoder, buffer loader, LUT filter, blend filter, a particle filter fed by
        // corner detection, synthesis with timestamped pasters, transform, then recorder. Both
        // audio decoders feed the mixer, whose output goes to the recorder. Recorder frame
        // completion requests the next video frame, and mixer completion per input requests more
        // audio from each decoder, so decoding runs at the recorder's pace.
        String json = "{\n" +
                "  \"executors\": [\n" +
                "    {\n" +
                "      \"options\": {\n" +
                "        \"threadNum\": 1\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\": \"BgmAudioDecoderExecutor\",\n" +
                "      \"options\": {\n" +
                "        \"threadNum\": 1\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\": \"AudioDecoderExecutor\",\n" +
                "      \"options\": {\n" +
                "        \"threadNum\": 1\n" +
                "      }\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\": \"AudioMixerExecutor\",\n" +
                "      \"executor\": \"CurrentThreadExecutor\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\": \"RecordThreadExecutor\",\n" +
                "      \"executor\": \"CurrentThreadExecutor\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"nodes\": [\n" +
                "    {\n" +
                "      \"functor\": \"VideoDecoderSource\",\n" +
                "      \"inputs\": [\n" +
                "        \"DECODE_NEXT_VIDEO:recorder.video.complete\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:decoder.video\",\n" +
                "        \"VIDEO:decoder.corner\",\n" +
                "        \"TIMESTAMP:timestamp\",\n" +
                "        \"FAILED:decoder.failed\",\n" +
                "        \"PROGRESS:decoder.progress\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"AudioDecoderSource\",\n" +
                "      \"executor\": \"AudioDecoderExecutor\",\n" +
                "      \"name\": \"AudioDecoderSource\",\n" +
                "      \"inputs\": [\n" +
                "        \"DECODE_NEXT_AUDIO:mixer.1\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"AUDIO:decoder.audio\",\n" +
                "        \"FAILED:decoder.failed.audio\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"AudioDecoderSource\",\n" +
                "      \"executor\": \"BgmAudioDecoderExecutor\",\n" +
                "      \"name\": \"BgmAudioDecoderSource\",\n" +
                "      \"inputs\": [\n" +
                "        \"DECODE_NEXT_AUDIO:mixer.2\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"AUDIO:decoder.bgm.audio\",\n" +
                "        \"FAILED:decoder.failed.bgm.audio\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"AudioMixerFunctor\",\n" +
                "      \"executor\": \"AudioMixerExecutor\",\n" +
                "      \"inputs\": [\n" +
                "        \"AUDIO:decoder.audio\",\n" +
                "        \"AUDIO:decoder.bgm.audio\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"AUDIO:mixer.audio\",\n" +
                "        \"CURRENT_AUDIO_COMPLETED:mixer.1\",\n" +
                "        \"CURRENT_AUDIO_COMPLETED:mixer.2\",\n" +
                "        \"FAILED:mixer.failed\"\n" +
                "      ]\n" +
                "    },\n" +
                failCallbackOutput +
                "    {\n" +
                "      \"functor\": \"CornerDetectionFunctor\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:decoder.corner\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"RESULT:blingPoints\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLBufferLoader\",\n" +
                "      \"inputs\": [\n" +
                "        \"BUFFER:decoder.video\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:loader.video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GL3DLutFilterFunctor\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:loader.video\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:lut.filter.video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLBlendFilterFunctor\",\n" +
                "      \"name\": \"blendFilter\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:lut.filter.video\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:blend.filter.Video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLPointBasedParticleFunctor\",\n" +
                "      \"name\": \"blingFilter\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:blend.filter.Video\",\n" +
                "        \"RESULT:blingPoints\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:bling.filter.Video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"PastersSource\",\n" +
                "      \"inputs\": [\n" +
                "        \"TIMESTAMP:timestamp\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:paster.video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLSynthesizeFunctor\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:bling.filter.Video\",\n" +
                "        \"VIDEO:paster.video\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:syn.video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLTransformFunctor\",\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:syn.video\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"VIDEO:transform.video\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"GLRecordFunctorOptimized2\",\n" +
                "      \"executor\": \"RecordThreadExecutor\",\n" +
                "      \"options\": {\n" +
                "        \"autoRun\": true\n" +
                "      },\n" +
                "      \"inputs\": [\n" +
                "        \"VIDEO:transform.video\",\n" +
                "        \"AUDIO:mixer.audio\"\n" +
                "      ],\n" +
                "      \"outputs\": [\n" +
                "        \"CURRENT_VIDEO_COMPLETED:recorder.video.complete\",\n" +
                "        \"COMPLETED:recorder.complete\",\n" +
                "        \"FAILED:recorder.fail\"\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"functor\": \"CallBackFunctor\",\n" +
                "      \"name\": \"recorderCallback\",\n" +
                "      \"inputs\": [\n" +
                "        \"DATA:recorder.complete\",\n" +
                "        \"DATA:recorder.fail\"\n" +
                "      ]\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        if (!mGraph.initialize(json, mContext)) {
            return false;
        }
        if (!mGraph.run()) {
            return false;
        }
        // The paster canvas is the displayed frame size, swapped for rotations of 90 and 270,
        // which matches the ratios computed in addMark.
        if (!mPasterItems.isEmpty()) {
            int rotation = mVideoInfo.rotation;
            BloxSize size = (rotation == 90 || rotation == 270) ?
                    new BloxSize(mVideoInfo.height, mVideoInfo.width) :
                    new BloxSize(mVideoInfo.width, mVideoInfo.height);
            mGraph.setOption("PastersSource", "size", size);
            mGraph.setOption("PastersSource", "pasters", mPasterItems.toArray(new BloxPasterItem[mPasterItems.size()]));
        }

        // Decoder settings go in before encoder settings; both read the mBgmParam and
        // mOriginalSound values as they stand now.
        setDecodeParams();
        setEncodeParams();

        // Each name must match a CallBackFunctor node name in the JSON, and all of them share one
        // dispatcher.
        mGraph.setOption("videoDecoderCallback", "callback", mNativeCallBack);
        mGraph.setOption("bgmAudioDecoderCallback", "callback", mNativeCallBack);
        mGraph.setOption("audioDecoderCallback", "callback", mNativeCallBack);
        mGraph.setOption("recorderCallback", "callback", mNativeCallBack);
        mGraph.setOption("audioMixerCallback", "callback", mNativeCallBack);
        return true;
    }

    /**
     * Stores the callback before starting the sources, so their first events can reach it. Only
     * the audio sources configured in setDecodeParams are started, chosen by the same
     * mOriginalSound and mBgmParam tests.
     */
    public void processor(Callback callback) {
        mCallback = callback;

        mGraph.setOption("VideoDecoderSource", "start", null);
        if (mOriginalSound) {
            mGraph.setOption("AudioDecoderSource", "start", null);
        }
        if (mBgmParam != null) {
            mGraph.setOption("BgmAudioDecoderSource", "start", null);
        }
    }

    /**
     * Stops the graph and restores the output path, pasters, music, original-sound flag and
     * callback to their starting state. mOrientation and the parsed track info are kept.
     */
    public void release() {
        mGraph.stop();
        mOutputPath = "";
        mPasterItems.clear();
        mBgmParam = null;
        mOriginalSound = mAudioInfo != null;
        mCallback = null;
    }

    public void preview(int width, int height) {
    }

    public String getCoverUrl() {
        return "";
    }

    /**
     * Output path from the last success event; empty after release.
     */
    public String getLocalPath() {
        return mOutputPath;
    }

    /**
     * Read only by setEncodeParams, so it must be set before prepare to take effect.
     */
    public void rotate(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Results of processing; onProgress receives the video decoder's progress fraction scaled to
     * an integer percent.
     */
    public interface Callback {
        void onFail(int code, String msg);

        void onSuccess(String path);

        void onProgress(int progress);
    }
}
