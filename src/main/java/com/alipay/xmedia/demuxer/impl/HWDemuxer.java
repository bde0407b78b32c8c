/*
 * Reads compressed audio and video samples through Android's MediaExtractor, from a file path or
 * an asset descriptor, and hands them out one at a time as MediaBuffers with millisecond
 * timestamps. init validates the params and opens the source. It then selects only the track kinds
 * the requested media type allows and records a SampleInfo for each, whose dts offset shifts that
 * track's first sample to 0. readPacket uses this shared per-track state to derive dts, pts and
 * duration, then advances the extractor. mState holds the lifecycle: -1 setup failed, 0 not ready
 * or released, 1 reading, 2 end of stream; readPacket and seek need a positive state.
 */
package com.alipay.xmedia.demuxer.impl;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaTrack;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.demuxer.DemuxParams;
import com.alipay.xmedia.demuxer.Demuxer;

import java.nio.ByteBuffer;

public class HWDemuxer implements Demuxer {

    /**
     * Per-track timing state that readPacket updates on every sample it returns for that track.
     */
    public static class SampleInfo {
        private int type;
        // dts计算方式：dts = 当前sampleTime/1000(us -> ms) + dtsDelta
        private long dtsDelta;
        /**
         * Last pts handed out for this track, in milliseconds; a non-key sample extends it by
         * duration.
         */
        private long pts;
        // 非关键帧的pts计算方式：pts = 上一个pts + duration
        private long duration;

        private SampleInfo(int type, long dtsDelta, long duration) {
            this.type = type;
            this.dtsDelta = dtsDelta;
            this.duration = duration;
        }
    }

    /**
     * Each packet gets a fresh 1 MiB heap buffer, so one sample must fit in it; the caller owns
     * the buffer returned.
     */
    private static final int PACKET_LENGTH = 1024 * 1024;

    /**
     * Converts between the extractor's microseconds and the milliseconds used in MediaBuffer and
     * seek.
     */
    private static final long TIME_BASE = 1000L;

    private DemuxParams mParams;

    private MediaExtractor mExtractor;

    private int mState;

    private SparseArray<MediaTrack> mTrackInfo = new SparseArray<>();

    // sample info of each selected track, keyed by track index
    private SparseArray<SampleInfo> mSampleInfo = new SparseArray<>();

    private Logger mLogger;

    /**
     * Always creates mLogger, even for null or rejected params, so init can log its failure; a
     * null result from check() marks the params invalid.
     */
    private boolean setupParams(DemuxParams params) {
        String tag = null;
        if (params == null) {
            tag = this.getClass().getSimpleName() + "[" + MediaType.getSimpleName(0) + ":" + this.hashCode() + "]";
            mParams = null;
        } else {
            tag = this.getClass().getSimpleName() + "[" + MediaType.getSimpleName(params.getType()) + ":" + this.hashCode() + "]";
            mParams = params.check();
        }
        mLogger = Logger.getLogger(tag);
        return mParams != null;
    }

    /**
     * Tracks without a mime, or whose kind the requested type excludes, are skipped and never
     * selected; setup fails if any selected track has no first sample or if nothing was selected.
     */
    private boolean setupTrackInfo() {
        int trackCount = mExtractor.getTrackCount();
        if (trackCount <= 0) {
            mLogger.e("get track count failed");
            return false;
        }
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (TextUtils.isEmpty(mime)) {
                mLogger.e("get track[" + i + "] format failed");
                continue;
            }
            // NOTE: only enable the specified track
            int type = -1;
            if (mime.startsWith("video/") && MediaType.hasVideo(mParams.getType())) {
                type = 1; // video
            } else if (mime.startsWith("audio/") && MediaType.hasAudio(mParams.getType())) {
                type = 2; // audio
            } else {
                continue;
            }

            mExtractor.selectTrack(i);
            MediaTrack track = new MediaTrack(type, format);
            if (!setupTrackSampleInfo(i, track)) {
                return false;
            }
            mLogger.d("add track[" + i + "] info:" + MediaInfo.parse(track.type, track.format));
            mTrackInfo.put(i, track);
        }
        return mTrackInfo.size() != 0;
    }

    /**
     * Walks forward to this track's first sample to learn its start time, then rewinds to 0 so
     * later tracks and readPacket start from the beginning.
     */
    private boolean setupTrackSampleInfo(int trackIndex, MediaTrack track) {
        long presentationTimeUs = mExtractor.getSampleTime();
        while (mExtractor.getSampleTrackIndex() != trackIndex) {
            if (!mExtractor.advance()) {
                mLogger.e("setup track[" + trackIndex + "] sample info failed, read first packet reached EOS");
                return false;
            }
            presentationTimeUs = mExtractor.getSampleTime();
        }
        // shift timestamps so that the first sample of this track starts at 0
        long dtsDur = 0 - presentationTimeUs / TIME_BASE;
        long duration = -1L;
        if (track.type == 1 && track.format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // Integer division, e.g. 30 fps gives 1000 / 30 = 33 ms; audio keeps -1 until
            // readPacket measures it, and video without a frame rate keeps -1.
            int frameRate = track.format.getInteger(MediaFormat.KEY_FRAME_RATE);
            if (frameRate > 0) {
                duration = TIME_BASE / frameRate;
            }
        }
        // FIXME: find out how to get duration for audio (without decoding)

        mLogger.d("setup track[" + trackIndex + "] sample info, dts delta:" + dtsDur + " duration:" + duration);
        SampleInfo info = new SampleInfo(track.type, dtsDur, duration);
        mSampleInfo.put(trackIndex, info);

        // seek to 0 means that seek to previous key frame
        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return true;
    }

    @Override
    public Type type() {
        return Type.HARDWARE;
    }

    @Override
    public boolean init(DemuxParams params) {
        if (!setupParams(params)) {
            mLogger.e("init failed, invalid params");
            mState = -1;
            return false;
        }
        mLogger.d("init params:" + mParams);
        mExtractor = new MediaExtractor();
        try {
            if (!TextUtils.isEmpty(mParams.getPath())) {
                mExtractor.setDataSource(mParams.getPath());
            } else if (mParams.getAssetFd() != null) {
                int sdk = Build.VERSION.SDK_INT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mExtractor.setDataSource(mParams.getAssetFd());
                } else {
                    mLogger.e("init failed, sdk:" + sdk + " not support asset fd");
                    return false;
                }
            }
            if (!setupTrackInfo()) {
                mState = -1;
                return false;
            }
            mLogger.d("init success");
            mState = 1;
            return true;
        } catch (Throwable t) {
            mLogger.e(t, "init exp:");
            mExtractor.release();
            mExtractor = null;
            mState = 0;
            return false;
        }
    }

    @Override
    public MediaBuffer readPacket() {
        if (mState <= 0) {
            mLogger.e("read packet failed, state:" + mState);
            return null;
        }
        // An empty buffer marks end of stream and is returned on every call once mState is 2.
        MediaBuffer buf = new MediaBuffer();
        if (mState == 2) {
            mLogger.d("read EOS packet");
            return buf;
        }

        ByteBuffer data = ByteBuffer.allocate(PACKET_LENGTH);
        int sz = mExtractor.readSampleData(data, 0);
        int index = mExtractor.getSampleTrackIndex();
        long presentationTimeUs = mExtractor.getSampleTime();
        int flags = mExtractor.getSampleFlags();
        // any negative value means the end of stream has been reached
        if (index < 0 || sz < 0 || presentationTimeUs < 0L) {
            mLogger.d("read EOS packet");
            mState = 2;
            return buf;
        }

        buf.index = index;

        // A sample from a track without SampleInfo comes back with type 0 and no data or
        // timestamps.
        if (mSampleInfo.indexOfKey(index) < 0) {
            mLogger.w("read unselected track[" + index + "] packet");
            buf.type = 0;
            return buf;
        }
        SampleInfo info = mSampleInfo.get(index);
        buf.type = info.type;

        buf.dts = presentationTimeUs / TIME_BASE + info.dtsDelta;

        // A key frame, or any frame while the duration is unknown, resets pts to its dts; other
        // frames add duration, e.g. key dts 0 then two frames at 33 ms steps give pts 33 and 66.
        if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 || info.duration < 0) {
            info.pts = buf.dts;
        } else {
            info.pts += info.duration;
        }
        buf.pts = info.pts;

        buf.flags = flags;
        buf.size = sz;
        buf.offset = 0;
        buf.data = data;

        // Advancing here lets the audio branch below read the next sample's time.
        mExtractor.advance();

        if (info.type == 1) {
            buf.duration = info.duration;
        } else {
            // audio duration is the distance to the next sample
            long curTimeUs = mExtractor.getSampleTime();
            if (curTimeUs < 0L || mExtractor.getSampleTrackIndex() != index) {
                buf.duration = info.duration;
            } else {
                // Example: samples at 21333 us and 42666 us give 42 - 21 = 21 ms, kept as the
                // duration for the last packet and for the next pts step.
                buf.duration = curTimeUs / TIME_BASE - presentationTimeUs / TIME_BASE;
                info.duration = buf.duration;
            }
        }
        mLogger.d("read one packet:" + buf);
        return buf;
    }

    @Override
    public void release() {
        if (mLogger != null) {
            mLogger.d("release");
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        mTrackInfo.clear();
        mState = 0;
    }

    @Override
    public int state() {
        return mState;
    }

    @Override
    public boolean seek(long targetTs) {
        if (mState <= 0) {
            mLogger.e("seek failed, state:" + mState);
            return false;
        }
        mLogger.d("seek to:" + targetTs + "ms");
        mExtractor.seekTo(targetTs * TIME_BASE, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        mState = 1;
        return true;
    }

    @Override
    public SparseArray<MediaTrack> getTrackInfo() {
        // Returns the live map, not a copy; release clears it.
        return mTrackInfo;
    }
}
