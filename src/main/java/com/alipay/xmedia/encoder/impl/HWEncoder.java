/*
 * Wraps an Android MediaCodec to encode raw video into AVC or raw audio into AAC. init validates
 * the parameters, builds a MediaFormat, and creates, configures and starts the codec. After that,
 * sendFrame feeds codec input buffers, or in surface mode only signals the end of input, and
 * receivePacket copies each encoded packet into a MediaBuffer with millisecond timestamps. mState
 * is shared by every call and reaches 0 again through release.
 */
package com.alipay.xmedia.encoder.impl;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.base.utils.BufferUtils;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.encoder.EncodeParams;
import com.alipay.xmedia.encoder.Encoder;

import java.nio.ByteBuffer;

/**
 * Hardware encoder implementation based on MediaCodec.
 */
@SuppressWarnings("deprecation")
public class HWEncoder implements Encoder {
    // Hardware encoder call MediaCodec every TIMEOUT_USEC to avoid native code block.
    private final static int TIMEOUT_USEC = 10000;
    // Factor between MediaCodec microseconds and buffer milliseconds.
    private final static long TIME_BASE = 1000L;
    private final static String MIME_TYPE_VIDEO = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final static String MIME_TYPE_AUDIO = MediaFormat.MIMETYPE_AUDIO_AAC;

    private Logger mLogger;
    /**
     * Read by state(): 0 initially and after release, 1 while running, 2 after the EOS output
     * flag, -1 after a failure; sendFrame and receivePacket refuse to work while it is 0 or below.
     */
    private int mState;
    // Parameters used to create MediaFormat.
    private EncodeParams mParams;
    // MediaFormat parsed from EncodeParams, used to config MediaCodec.
    private MediaFormat mMediaFormat;
    private MediaCodec mEncoder;
    // Hardward encoder input Surface from MediaCodec.
    private Surface mSurface;
    /**
     * Indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer return; the output
     * array is refetched when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    // If EOS frame has been received from upper layer.
    private boolean mEOSFrameReceived;
    // PTS adjuster used to keep buffer pts relative and increasing.
    private PtsAdjuster mPtsAdjuster;

    /**
     * Builds mMediaFormat from mParams, which has already passed check(). Video gets the surface
     * color format (flexible YUV 4:2:0 without useSurface), bitrate, frame rate and I-frame
     * interval, then profile, level and bitrate mode from the first AVC encoder found. Audio gets AAC-LC with the requested rate, channels and
     * bitrate. Returns false only for an unknown type.
     */
    private boolean createMediaFormat() {
        if (mParams.getType() == 1) {
            mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO, mParams.getWidth(), mParams.getHeight());
            // Set used surface as codec input, supported by MediaCodec.createInputSurface(); raw
            // frames from sendFrame come in as YUV 4:2:0 input buffers.
            mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mParams.getUseSurface()
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mParams.getVideoBitrate());
            mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mParams.getFrameRate());
            // Set I frame interval.
            mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mParams.getIFrameInterval());

            // Without matching codec info, profile, level and bitrate mode stay unset and the
            // codec uses its own choices.
            MediaCodecInfo codecInfo = findCodecInfo();
            if (codecInfo != null) {
                setProfileLevel(codecInfo);
                setBitrateMode(codecInfo);
            }

            mLogger.d("create video media format:" + MediaInfo.parse(mParams.getType(), mMediaFormat));
            return true;
        } else if (mParams.getType() == 2) {
            mMediaFormat = MediaFormat.createAudioFormat(MIME_TYPE_AUDIO, mParams.getSampleRate(),
                mParams.getChannelCount());
            mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mParams.getAudioBitrate());
            // Only a count of exactly 1 maps to mono; any other count, such as 2 or 6, gets the
            // stereo mask.
            mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                (mParams.getChannelCount() == 1) ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
            // Set AAC object type, AACObjectLC: 2.
            mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Encoders are responsible for providing max_input_size as they may receive unbounded input.
            mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);

            mLogger.d("create audio media format:" + MediaInfo.parse(mParams.getType(), mMediaFormat));
            return true;
        } else {
            mLogger.e("create media format failed, unknown type:" + mParams.getType());
            return false;
        }
    }

    /**
     * Scans the regular codec list in order and returns the first encoder whose supported types
     * include the format's MIME type, compared case-insensitively. Returns null, after a warning,
     * if none matches. mMediaFormat must be built first, since the MIME type is read from it.
     */
    private MediaCodecInfo findCodecInfo() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        String mime = mMediaFormat.getString(MediaFormat.KEY_MIME);
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }

        mLogger.w("find codec info failed, mime:" + mime);
        return null;
    }

    /**
     * Tries VBR before CBR and writes the first mode the encoder supports; if neither is
     * supported, no bitrate mode is set.
     */
    private void setBitrateMode(MediaCodecInfo codecInfo) {
        MediaCodecInfo.EncoderCapabilities capabilities = codecInfo.getCapabilitiesForType(
            mMediaFormat.getString(MediaFormat.KEY_MIME)).getEncoderCapabilities();

        // Prefer VBR, then CBR.
        int[] prefered = {MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR,
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR};
        for (int mode : prefered) {
            if (capabilities.isBitrateModeSupported(mode)) {
                mLogger.d("setBitrateMode:" + mode);
                mMediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, mode);
                // Complexity is set to the same value as the bitrate mode.
                mMediaFormat.setInteger(MediaFormat.KEY_COMPLEXITY, mode);
                return;
            }
        }
    }

    private void setProfileLevel(MediaCodecInfo codecInfo) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(
            mMediaFormat.getString(MediaFormat.KEY_MIME));

        // Pick Main profile (API 24+) or Baseline profile.
        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
        // The target starts at -1 so any real profile can replace it. Entries below the current
        // target profile are skipped. With Baseline (1) and Main (2) both listed, Main wins on API
        // 24+ in either order; below API 24 only Baseline can be chosen. Among entries of the
        // chosen profile, the last one listed supplies the level.
        MediaCodecInfo.CodecProfileLevel target = new MediaCodecInfo.CodecProfileLevel();
        target.profile = -1;
        target.level = -1;
        for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
            if (profileLevel.profile < target.profile) {
                continue;
            }

            // Main Profile.
            if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                target.profile = profileLevel.profile;
                target.level = profileLevel.level;
            }

            // Baseline Profile.
            if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                target.profile = profileLevel.profile;
                target.level = profileLevel.level;
            }
        }

        // Profile and level are written only when a match was found and only on API 23+; otherwise
        // the codec keeps its defaults.
        if (target.profile != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mLogger.d("setProfileLevel:[" + target.profile + "," + target.level + "]");
            mMediaFormat.setInteger(MediaFormat.KEY_PROFILE, target.profile);
            mMediaFormat.setInteger(MediaFormat.KEY_LEVEL, target.level);
        }
    }

    /**
     * Builds the log tag from the class name, media type and hash code before validating, so a
     * logger exists even for null or invalid parameters and init can log the failure. mParams
     * receives the result of check(), so it is null whenever the parameters are rejected.
     */
    private boolean setupParams(EncodeParams params) {
        String tag;
        if (params == null) {
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(0) + ":" + hashCode() + "]";
            mParams = null;
        } else {
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(params.getType()) + ":" + hashCode()
                + "]";
            mParams = params.check();
        }
        mLogger = Logger.getLogger(tag);
        return mParams != null;
    }

    @Override public boolean init(EncodeParams params) {
        if (!setupParams(params)) {
            mLogger.e("init failed, invalid params");
            mState = -1;
            return false;
        }
        mLogger.d("init params:" + mParams.toString());

        if (!createMediaFormat()) {
            return false;
        }

        // Create codec from MediaCodecList first.
        try {
            // Any Throwable while asking the codec list for a codec that fits the full format
            // leaves mEncoder null, so creation by MIME type is tried below.
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String name = list.findEncoderForFormat(mMediaFormat);
            mEncoder = MediaCodec.createByCodecName(name);
        } catch (Throwable e) {
            // Try to create by type next.
            mEncoder = null;
        }

        try {
            if (mEncoder == null) {
                String type = mMediaFormat.getString(MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(type)) {
                    return false;
                }
                mEncoder = MediaCodec.createEncoderByType(type);
            }

            // Configured with no output surface and no crypto. createInputSurface below must come
            // after configure and before start.
            mEncoder.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            long defaultDuration = 0;
            if (mParams.getType() == 1) {
                if (mParams.getUseSurface()) {
                    mLogger.d("setup surface");
                    // Input comes from the surface; MediaCodec.signalEndOfInputStream() ends it.
                    mSurface = mEncoder.createInputSurface();
                }
                // Default frame duration in milliseconds for PtsAdjuster; integer division gives
                // 33 at 30 fps.
                defaultDuration = 1000 / mParams.getFrameRate();
            }

            if (mParams.getType() == 2) {
                // An AAC frame holds 1024 samples, so at 44100 Hz this is 1024000 / 44100 = 23 ms
                // after integer division.
                defaultDuration = 1024 * 1000 / mParams.getSampleRate();
            }
            mPtsAdjuster = new PtsAdjuster(defaultDuration);

            mEncoder.start();
            mInputBuffers = mEncoder.getInputBuffers();
            mOutputBuffers = mEncoder.getOutputBuffers();
            mState = 1;
            mLogger.d("init success");
            return true;
        } catch (Throwable e) {
            mLogger.e(e, "init exp:");
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mEncoder != null) {
                mEncoder.release();
            }
            mEncoder = null;
            return false;
        }
    }

    /**
     * Returns null when the encoder is not running. Otherwise each call returns one MediaBuffer:
     * an encoded packet, a format-change marker, or an empty buffer holding only the type when
     * nothing was ready or the stream has ended. The caller tells these apart through the buffer
     * fields and state().
     */
    @Override public MediaBuffer receivePacket() {
        if (mState <= 0) {
            mLogger.e("receive packet failed, state:" + mState);
            return null;
        }

        int index;
        MediaCodec.BufferInfo info;

        MediaBuffer buffer = new MediaBuffer();
        buffer.type = mParams.getType();

        // All packets received, only send empty buffer to upper layer.
        if (mState == 2) {
            mLogger.d("receive EOS packet");
            return buffer;
        }

        // The loop repeats only on buffer-change notices and, once EOS input has been sent, on
        // timeouts; every other outcome leaves after one pass.
        while (true) {
            info = new MediaCodec.BufferInfo();
            index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_USEC);

            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (mEOSFrameReceived) {
                    // The MediaCodec will not exit until EOS flag be received. In order to avoid native code block, we
                    // should call MediaCodec.dequeueOutputBuffer() again and again.
                    mLogger.d("receive no packet, wait EOS flag");
                    continue;
                } else {
                    mLogger.d("receive no packet");
                    // Before EOS input, a timeout returns an empty buffer with state 1 so the
                    // caller can send more frames.
                    mState = 1;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The encoder output buffers might have been invalidated. So we re-obtain the output buffers again.
                mLogger.d("receive buffers changed, retry");
                mOutputBuffers = mEncoder.getOutputBuffers();
                continue;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mLogger.d("receive format changed");

                // Mark this buffer as carrying the output format in sideData.
                buffer.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                buffer.sideData = mEncoder.getOutputFormat();
                mState = 1;
            } else if (index < 0) {
                mLogger.e("receive packet error, index invalid");
                mState = -1;
            } else {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mLogger.d("receive codec config");

                    // CSD is received in INFO_OUTPUT_FORMAT_CHANGED case.
                    mState = 1;
                    // The config buffer is released without rendering, and this call returns an
                    // empty buffer.
                    mEncoder.releaseOutputBuffer(index, false);
                } else {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mLogger.d("receive EOS flag");
                        mState = 2;
                    } else {
                        mState = 1;
                    }

                    // A buffer of size 0, such as a bare EOS buffer, is not copied, so the
                    // returned buffer stays empty and state 2 alone marks the end.
                    if (info.size != 0) {
                        // Microseconds divided by 1000 give milliseconds, so 2000000 becomes 2000.
                        // dts keeps this absolute value, while pts is rebased by PtsAdjuster.
                        buffer.dts = info.presentationTimeUs / TIME_BASE;
                        buffer.pts = mPtsAdjuster.calNextRelativePts(buffer.dts);
                        buffer.size = info.size;
                        buffer.flags = info.flags;
                        buffer.offset = info.offset;

                        ByteBuffer outputBuffer = mOutputBuffers[index];
                        // Position and limit bound the copy to the valid bytes; offset 0 and size
                        // 4096 give the range 0 to 4096.
                        outputBuffer.position(info.offset);
                        outputBuffer.limit(info.offset + info.size);
                        // Copy the output data before the codec buffer is released.
                        buffer.data = BufferUtils.clone(outputBuffer);
                    }

                    mLogger.d("receive one packet:" + buffer);
                    // Releasing hands the slot back to the codec, so mOutputBuffers[index] must
                    // not be read after this.
                    mEncoder.releaseOutputBuffer(index, false);
                }
            }

            // If go here, means that this invocation return one packet.
            break;
        }

        return buffer;
    }

    /**
     * Releases the surface before stopping and releasing the codec, then clears the EOS marker and
     * sets state 0. After that, sendFrame and receivePacket refuse to run until init is called
     * again.
     */
    @Override public void release() {
        mLogger.d("release");

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        mEOSFrameReceived = false;
        mState = 0;
    }

    /**
     * Returns false when not running, for a null buffer, after EOS was sent, or when no input
     * buffer is freed within 10 ms; in that last case the caller retries with the same frame. A
     * flags value of -1 marks the end of input.
     */
    @Override public boolean sendFrame(MediaBuffer mediaBuffer) {
        if (mState <= 0) {
            mLogger.e("send frame failed, state:" + mState);
            return false;
        }

        if (mediaBuffer == null) {
            mLogger.e("send invalid frame");
            return false;
        }

        if (mEOSFrameReceived) {
            mLogger.d("already send EOS frame, ignore");
            return false;
        }

        // In surface mode frames reach the codec through the surface, so the buffer is only
        // checked for the EOS marker.
        if (mParams.getUseSurface()) {
            // Flags -1 marks the EOS frame.
            if (mediaBuffer.flags == -1) {
                mLogger.d("signal EOS");
                mEncoder.signalEndOfInputStream();
                mEOSFrameReceived = true;
            } else {
                mLogger.d("send one frame from surface:" + mediaBuffer.toString());
            }
            return true;
        }

        int index = mEncoder.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0) {
            // The caller has to retry to avoid native code block.
            mLogger.w("send frame timeout, retry");
            return false;
        }

        if (mediaBuffer.flags == -1) {
            mLogger.d("send EOS frame");
            // An empty buffer with the EOS flag ends codec input; receivePacket then keeps polling
            // until the EOS output flag appears.
            mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mEOSFrameReceived = true;
        } else {
            ByteBuffer inputBuffer = mInputBuffers[index];
            if (mediaBuffer.size > 0 && mediaBuffer.data != null) {
                mLogger.d("send one frame:" + mediaBuffer.toString());
                // clear() resets position and limit so filling starts at index 0; the size queued
                // comes from mediaBuffer.size.
                inputBuffer.clear();
                inputBuffer.position(0);
                inputBuffer.put(mediaBuffer.data);
                // Milliseconds are scaled to microseconds, so a pts of 40 becomes 40000.
                mEncoder.queueInputBuffer(index, 0, mediaBuffer.size, mediaBuffer.pts * TIME_BASE, mediaBuffer.flags);
            } else {
                // An empty frame still hands the dequeued input slot back to the codec.
                mEncoder.queueInputBuffer(index, 0, 0, mediaBuffer.pts * TIME_BASE, 0);
            }
        }
        return true;
    }

    /**
     * Null unless init ran for video with useSurface set; release clears it.
     */
    @Override public Surface getSurface() {
        return mSurface;
    }

    @Override public int state() {
        return mState;
    }

    @Override public Type type() {
        return Type.HARDWARE;
    }

    /**
     * Converts pts to values relative to the first pts and keeps them strictly increasing, advancing by one frame
     * interval when a pts does not increase.
     */
    public static class PtsAdjuster {
        /**
         * -1 means no pts seen yet; the first pts becomes the base and is returned as 0.
         */
        private long mFirstPts = -1;
        private long mLastPts = 0;
        private long mInterval;

        /**
         * With interval 33 and inputs 1000, 1033, 1033, 1050, the results are 0, then 33, then 66
         * because 33 did not increase, then 99 because 50 is below 66.
         */
        private long calNextRelativePts(long pts) {
            if (mFirstPts == -1) {
                mFirstPts = pts;
                return 0;
            } else {
                return getSafePts(pts - mFirstPts);
            }
        }

        /**
         * mLastPts starts at 0, matching the 0 returned for the first pts, so a second pts equal
         * to the first yields one interval rather than 0.
         */
        private long getSafePts(long pts) {
            if (mLastPts >= pts) {
                mLastPts += mInterval;
                return mLastPts;
            }

            mLastPts = pts;
            return pts;
        }

        /**
         * Private, but reachable from HWEncoder.init, which passes the default frame duration as
         * the interval.
         */
        private PtsAdjuster(long interval) {
            mInterval = interval;
        }
    }
}
