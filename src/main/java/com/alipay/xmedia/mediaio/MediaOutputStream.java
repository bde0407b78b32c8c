/*
 * Encodes raw frames and writes the resulting packets to a file through a Muxer. open() creates
 * one encoder per media type named in Options.type (1 video, 2 audio), keyed by that type, then a
 * muxer expecting that many tracks. writeNextFrame() sends a frame to its type's encoder, pulls
 * one packet, registers a muxer track from the format packet (flags 3), and writes data and EOS
 * packets under the track index recorded for that type. close() releases the muxer and encoders;
 * finished() reports the muxer reaching state 2.
 */
package com.alipay.xmedia.mediaio;

import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Surface;

import com.alipay.xmedia.MuxParams;
import com.alipay.xmedia.Muxer;
import com.alipay.xmedia.MuxerFactory;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaStrategy;
import com.alipay.xmedia.base.media.MediaTrack;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.encoder.EncodeParams;
import com.alipay.xmedia.encoder.Encoder;
import com.alipay.xmedia.encoder.EncoderFactory;

public class MediaOutputStream {

    private Logger                      mLogger        = Logger.getLogger(getClass().getSimpleName() + "["
                                                           + hashCode() + "]");

    private Muxer                       mMuxer;
    private SparseArray<Encoder>        mEncoders      = new SparseArray<Encoder>();
    /**
     * Maps frame type to the track index returned by the muxer for it.
     */
    private SparseIntArray              mTrackIndices  = new SparseIntArray();
    /**
     * Per type, whether the EOS frame has been accepted by its encoder; it is sent at most once.
     */
    private SparseBooleanArray          mEOSFrameReceived = new SparseBooleanArray();
    private Options                     mOptions;

    /**
     * Builds a track from the packet's type and the MediaFormat carried in sideData and records
     * the muxer's index for that type; a negative index is a failure.
     */
    private boolean addOneTrack(MediaBuffer frame) {
        if (mMuxer == null) {
            mLogger.e("add track failed, muxer not created");
            return false;
        }
        if (mMuxer.state() == -1) {
            mLogger.e("add track failed, muxer error happened");
            return false;
        }
        MediaTrack track = new MediaTrack(frame.type, (MediaFormat) frame.sideData);
        int trackIndex = mMuxer.addTrack(track);
        if (trackIndex < 0) {
            mLogger.e("add track failed, info:" + MediaInfo.parse(track.type, track.format));
            return false;
        }
        mTrackIndices.put(frame.type, trackIndex);
        return true;
    }

    private MediaBuffer receiveOnePacket(int type) {
        Encoder encoder = mEncoders.get(type);
        if (encoder == null) {
            mLogger.e("receive packet failed, encoder type:" + type + " not found");
            return null;
        }
        if (encoder.state() == -1) {
            mLogger.e("receive packet failed, encoder type:" + type + " error happened");
            return null;
        }
        return encoder.receivePacket();
    }

    private boolean sendOneFrame(int type, MediaBuffer frame) {
        Encoder encoder = mEncoders.get(type);
        if (encoder == null) {
            mLogger.e("send frame failed, encoder type:" + type + " not found");
            return false;
        }
        if (encoder.state() == -1) {
            mLogger.e("send frame failed, encoder type:" + type + " error happened");
            return false;
        }
        return encoder.sendFrame(frame);
    }

    private boolean writeOnePacket(MediaBuffer packet) {
        if (mMuxer == null) {
            mLogger.e("write packet failed, muxer not created");
            return false;
        }
        if (mMuxer.state() == -1) {
            mLogger.e("write packet failed, muxer error happened");
            return false;
        }
        // Picks the muxer track for this packet from its type, registered earlier by addOneTrack.
        packet.index = mTrackIndices.get(packet.type, -1);
        if (packet.index < 0) {
            mLogger.e("write packet error, invalid index type:" + packet.type);
            return false;
        }
        mLogger.d("write packet:" + packet);
        return mMuxer.writePacket(packet);
    }

    public void close() {
        mLogger.d("close");
        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }
        mTrackIndices.clear();
        for (int i = 0; i < mEncoders.size(); i++) {
            mEncoders.valueAt(i).release();
        }
        mEncoders.clear();
        mEOSFrameReceived.clear();
    }

    public boolean finished() {
        return mMuxer != null && mMuxer.state() == 2;
    }

    /**
     * Returns the video encoder's input surface only when Options.useSurface is set and a video
     * encoder exists; otherwise null.
     */
    public Surface getSurface() {
        if (mOptions.useSurface) {
            Encoder videoEncoder = mEncoders.get(1);
            if (videoEncoder != null) {
                return videoEncoder.getSurface();
            }
        }
        return null;
    }

    /**
     * Encoders are created first so the muxer's track count equals the number of encoders actually
     * built. Each strategy number indexes the matching Type.values(). On a false return, parts
     * already created stay in the fields until close().
     */
    public boolean open(String path, Options options) {
        if (TextUtils.isEmpty(path)) {
            mLogger.e("path not set");
            return false;
        }
        if (options == null) {
            mLogger.d("use default options");
            mOptions = new Options();
        } else {
            mOptions = options;
        }
        if (MediaType.hasVideo(mOptions.type)) {
            try {
                EncodeParams params = EncodeParams.build()
                        .setType(1)
                        .setWidth(mOptions.width)
                        .setHeight(mOptions.height)
                        .setFrameRate(mOptions.frameRate)
                        .setVideoBitrate(mOptions.videoBitrate)
                        .setIFrameInterval(mOptions.iFrameInterval)
                        .setUseSurface(mOptions.useSurface);
                int strategy = mOptions.mediaStrategy.check("venc");
                mLogger.d("create video encoder strategy:" + strategy + " params:" + params);
                Encoder encoder = EncoderFactory.create(Encoder.Type.values()[strategy]);
                if (!encoder.init(params)) {
                    encoder.release();
                    return false;
                }
                mEncoders.put(1, encoder);
                mEOSFrameReceived.put(1, false);
            } catch (Throwable e) {
                mLogger.e(e, "create video encoder exp:");
                return false;
            }
        }
        if (MediaType.hasAudio(mOptions.type)) {
            try {
                EncodeParams params = EncodeParams.build()
                        .setType(2)
                        .setSampleRate(mOptions.sampleRate)
                        .setChannelCount(mOptions.channelCount)
                        .setAudioBitrate(mOptions.audioBitrate);
                int strategy = mOptions.mediaStrategy.check("aenc");
                mLogger.d("create audio encoder strategy:" + strategy + " params:" + params);
                Encoder encoder = EncoderFactory.create(Encoder.Type.values()[strategy]);
                if (!encoder.init(params)) {
                    encoder.release();
                    return false;
                }
                mEncoders.put(2, encoder);
                mEOSFrameReceived.put(2, false);
            } catch (Throwable e) {
                mLogger.e(e, "create audio encoder exp:");
                return false;
            }
        }
        try {
            MuxParams params = MuxParams.build()
                    .setPath(path).setType(mOptions.type).setTrackCount(mEncoders.size())
                    .setOrientation(mOptions.orientation).setAVSync(mOptions.avSync);
            int strategy = mOptions.mediaStrategy.check("mux");
            mLogger.d("create muxer strategy:" + strategy + " params:" + params);
            Muxer muxer = MuxerFactory.create(Muxer.Type.values()[strategy]);
            if (!muxer.init(params)) {
                muxer.release();
                return false;
            }
            mMuxer = muxer;
        } catch (Throwable e) {
            mLogger.e(e, "create muxer exp:");
            return false;
        }
        return true;
    }

    /**
     * Synchronized so frames from separate threads do not interleave their send and receive steps.
     * The frame type must share a bit with Options.type: type 2 passes the default 3, type 4 does
     * not. Returns whether the last data packet written succeeded, or the write result of the EOS
     * packet.
     */
    public synchronized boolean writeNextFrame(MediaBuffer frame) {
        boolean written = false;
        if (frame == null) {
            mLogger.e("write invalid frame");
            return false;
        }
        if ((mOptions.type & frame.type) == 0) {
            mLogger.e("write unknown type:" + frame.type + " frame");
            return false;
        }
        boolean frameSent;
        // repeat until the frame is accepted, and after EOS until the EOS packet is drained
        do {
            if (frame.flags == -1) {
                frameSent = mEOSFrameReceived.get(frame.type);
                if (!frameSent) {
                    frameSent = sendOneFrame(frame.type, frame);
                    mEOSFrameReceived.put(frame.type, frameSent);
                }
            } else {
                frameSent = sendOneFrame(frame.type, frame);
            }
            MediaBuffer packet = receiveOnePacket(frame.type);
            // No packet yet means the encoder needs more input; the result so far is returned.
            if (packet == null) return written;
            if (packet.flags == 3) {
                if (!addOneTrack(packet)) return written;
            } else if (packet.flags == -1) {
                if (mEOSFrameReceived.get(frame.type)) {
                    return writeOnePacket(packet);
                }
            } else {
                written = writeOnePacket(packet);
            }
        } while (!frameSent || mEOSFrameReceived.get(frame.type));
        return written;
    }

    /**
     * Defaults request video and audio (type 3) at 720x1280, 30 fps and 44100 Hz mono.
     */
    public static class Options {
        public int     type          = 3;
        public int     orientation   = 0;
        public boolean avSync        = false;
        public boolean useSurface    = true;
        public int     width         = 720;
        public int     height        = 1280;
        public int     videoBitrate  = 4000000;
        public int     iFrameInterval = 1;
        public int     frameRate     = 30;
        public int     sampleRate    = 44100;
        public int     channelCount  = 1;
        public int     audioBitrate  = 88000;
        public MediaStrategy mediaStrategy = new MediaStrategy();
    }
}
