/*
 * Writes encoded packets into an MPEG-4 file through Android's MediaMuxer, ordering them with
 * AVSync. init replaces any file at the path, sets up AVSync from the params' type and avSync
 * flag, and opens the muxer. addTrack registers each track and starts the muxer once the expected
 * track count is reached. writePacket skips format packets and caches packets until all tracks
 * exist, then drains AVSync into the muxer. When every track has sent EOS it drains the rest and
 * sets mState to 2; release stops the muxer if started and returns to state 0.
 */
package com.alipay.xmedia.impl;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.SparseBooleanArray;

import com.alipay.xmedia.MuxParams;
import com.alipay.xmedia.Muxer;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaTrack;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.common.biz.log.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;

public class HWMuxer implements Muxer {
    private static final long              TIME_BASE = 1000; // converts packet pts in milliseconds to microseconds.
    private              Logger            mLogger;
    private              AVSync            mAVSync = new AVSync();
    private              MediaMuxer        mMuxer;
    private              boolean           isStarted;
    private              MuxParams         mParams;
    private              int               mState;

    /**
     * Keyed by the track index MediaMuxer returned. The value is true while the track accepts
     * packets and false after its EOS packet; the size is the number of tracks added.
     */
    private SparseBooleanArray mTrackStarted = new SparseBooleanArray();

    /**
     * create file, override existing file
     * @return true on success, false on failure
     */
    private boolean createFile() {
        try {
            File file = new File(mParams.getPath());
            // An existing file is deleted first, and a failed delete makes init fail.
            if (file.exists()) {
                if (!file.delete()) {
                    return false;
                }
            }
            mLogger.d("create file:" + mParams.getPath());
            return file.createNewFile();
        } catch (Throwable throwable) {
            mLogger.e(throwable, "create file exp:");
            return false;
        }
    }

    private boolean setupAVSync() {

        if (!MediaType.hasVideo(mParams.getType()) && !MediaType.hasAudio(mParams.getType())) {
            mLogger.e("setupAVSync failed, invalid type:" + mParams.getType());
            return false;
        }

        // AVSync's force mode follows mParams.getAVSync(). The check above ensures its force
        // branch finds video or audio.
        return mAVSync.init(mParams.getType(), mParams.getAVSync());
    }

    private boolean setupParams(MuxParams params) {
        String tag;
        if (params == null) {
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(0)
                    + ":" + this.hashCode() + "]";
            mParams = null;
        } else {
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(params.getType())
                    + ":" + this.hashCode() + "]";
            mParams = params.check();
        }
        mLogger = Logger.getLogger(tag);
        return mParams != null;
    }

    private void writePackets(boolean end) {
        while (true) {
            MediaBuffer mediaBuffer = mAVSync.dequeue(end);
            if (mediaBuffer == null) {
                break;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.size = mediaBuffer.size;
            // pts is in milliseconds, so pts 40 becomes 40,000 µs. Flags and offset pass through
            // unchanged, and mediaBuffer.index must be the index addTrack returned.
            info.presentationTimeUs = mediaBuffer.pts * TIME_BASE;
            info.flags = mediaBuffer.flags;
            info.offset = mediaBuffer.offset;
            mLogger.d("write one packet:" + mediaBuffer);
            mMuxer.writeSampleData(mediaBuffer.index, mediaBuffer.data, info);
        }
    }

    @Override
    public int addTrack(MediaTrack track) {
        if (mState <= 0) {
            mLogger.e("add track failed, state:" + mState);
            return -1;
        }
        if (mParams == null || track == null || track.format == null) {
            mLogger.e("add track failed, invalid track");
            return -1;
        }

        // The track's type bits must overlap the muxer's configured type, or the track is refused.
        if ((track.type & mParams.getType()) == 0) {
            mLogger.e("add track failed, unknown type:" + track.type);
            return -1;
        }

        // Once the expected number of tracks is registered no more can be added, since the muxer
        // has already been started.
        if (mTrackStarted.size() == mParams.getTrackCount()) {
            mLogger.e("add track failed, already started");
            return -1;
        }

        int index = mMuxer.addTrack(track.format);
        mLogger.d("add track[" + index + "] info:" + MediaInfo.parse(track.type, track.format));
        mTrackStarted.put(index, true);
        // MediaMuxer accepts tracks only before start(), so start waits for the last expected
        // track. isStarted keeps start from running twice and tells release whether stop is
        // needed.
        if (mTrackStarted.size() == mParams.getTrackCount()) {
            mLogger.d("start, isStarted = " + isStarted);
            if (!isStarted) {
                isStarted = true;
                mMuxer.start();
            }
        }
        return index;
    }

    @Override
    public boolean init(MuxParams params) {

        if (!setupParams(params)) {
            mLogger.e("init failed, invalid params");
            mState = -1;
            return false;
        }

        mLogger.d("init params:" + mParams);

        if (!createFile()) {
            mState = -1;
            return false;
        }

        if (!setupAVSync()) {
            mState = -1;
            return false;
        }

        try {
            mMuxer = new MediaMuxer(mParams.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mLogger.d("init success");
            mState = 1;
            return true;
        } catch (Throwable throwable) {
            mLogger.e(throwable, "init exp:");
            mState = -1;
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void release() {
        // muxer should start first then stop and release
        if (isStarted) {
            isStarted = false;
            // If stop throws IllegalStateException below Android R, the muxer's private state
            // field is set to its stopped value by reflection before release runs in finally. From
            // R on the exception is only logged.
            try {
                mMuxer.stop();
            } catch (IllegalStateException illegalStateException) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    try {
                        // reflect to set "mState = MUXER_STATE_STOPPED"
                        Field field1 = MediaMuxer.class.getDeclaredField("MUXER_STATE_STOPPED");
                        field1.setAccessible(true);
                        int muxer_state_stopped = (Integer) Objects.requireNonNull(field1.get(mMuxer));

                        Field field2 = MediaMuxer.class.getDeclaredField("mState");
                        field2.setAccessible(true);
                        field2.set(mMuxer, muxer_state_stopped);
                    } catch (Exception exp) {
                        mLogger.e(exp, "set stop state exp:");
                    }
                } else {
                    mLogger.e(illegalStateException, "stop exp:");
                }
            } finally {
                mMuxer.release();
                mMuxer = null;
            }
            mTrackStarted.clear();

            mAVSync.release();
            mState = 0;
        } else {
            // just release
            if (mMuxer != null) {
                mMuxer.release();
            }
            mMuxer = null;
            mTrackStarted.clear();

            mAVSync.release();
            mState = 0;
        }
    }

    @Override
    public boolean writePacket(MediaBuffer mediaBuffer) {

        if (mState <= 0) {
            mLogger.e("write packet failed, state:" + mState);
            return false;
        }
        if (mediaBuffer == null) {
            mLogger.e("write invalid packet");
            return false;
        }

        if (mTrackStarted.indexOfKey(mediaBuffer.index) < 0) {
            mLogger.d("write unknown track[" + mediaBuffer.index + "] packet:" + mediaBuffer);
            return false;
        }
        if (!mTrackStarted.get(mediaBuffer.index)) {
            mLogger.d("track[" + mediaBuffer.index + "] already reached EOS, ignore");
            return false;
        }

        // Flags 3 (codec config plus key frame) mark the format packet; the track format already
        // reached the muxer in addTrack, so this is reported as success without writing.
        if (mediaBuffer.flags == (MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME)) {
            mLogger.d("write format packet:" + mediaBuffer);
            return true;
        }

        // The EOS packet marks its track false. When the count of false tracks equals the expected
        // track count, state becomes 2 and AVSync is drained with end set.
        if (mediaBuffer.flags == -1) {
            mLogger.d("write EOS packet:" + mediaBuffer);
            mTrackStarted.put(mediaBuffer.index, false);
            int count = 0;
            for (int i = 0; i < mTrackStarted.size(); i++) {
                if (!mTrackStarted.valueAt(i)) {
                    count++;
                }
            }
            if (count == mParams.getTrackCount()) {
                mLogger.d("reached EOS");
                mState = 2;
                writePackets(true);
            }
            return true;
        }

        if (!mAVSync.queue(mediaBuffer)) {
            mLogger.e("write packet error, queue buffer failed");
            return false;
        }

        // Until every expected track is added the muxer has not started, so packets wait in AVSync
        // and are written by a later call.
        if (mTrackStarted.size() < mParams.getTrackCount()) {
            mLogger.d("not started, cache packet:" + mediaBuffer);
            return true;
        }

        writePackets(false);

        return true;
    }

    @Override
    public Type type() {
        return Type.HARDWARE;
    }

    @Override
    public int state() {
        return mState;
    }
}
