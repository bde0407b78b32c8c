/*
 * Decodes a media source into frames by pulling packets from a Demuxer and routing each one to the
 * Decoder keyed by its track. open() must succeed first: it builds the demuxer, then one decoder
 * per video (type 1) or audio (type 2) track, skipping other track types. readNextFrame() runs the
 * packet-in, frame-out loop and shares mPacketBuffer, mDecoderIndex and mEOSPacketSent with seek()
 * and close(). When a SurfaceTexture is supplied, SurfaceTextureInfo lets the timed
 * readNextFrame(long) block until each decoded video frame has been rendered.
 */
package com.alipay.xmedia.mediaio;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Surface;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.base.media.MediaStrategy;
import com.alipay.xmedia.base.media.MediaTrack;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.decoder.DecodeParams;
import com.alipay.xmedia.decoder.Decoder;
import com.alipay.xmedia.decoder.DecoderFactory;
import com.alipay.xmedia.demuxer.DemuxParams;
import com.alipay.xmedia.demuxer.Demuxer;
import com.alipay.xmedia.demuxer.DemuxerFactory;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MediaInputStream {

    private Logger            mLogger   = Logger.getLogger(getClass().getSimpleName() + "["
                                            + hashCode() + "]");

    private Demuxer           mDemuxer;
    /**
     * Decoders keyed by the demuxer's track key, which readNextFrame matches against packet.index;
     * mEOSPacketSent uses the same keys.
     */
    private SparseArray<Decoder>   mDecoders = new SparseArray<>();
    /**
     * Counter that picks, modulo the decoder count, which decoder the shared EOS packet goes to
     * next; it only grows, once per EOS frame returned.
     */
    private int                    mDecoderIndex;
    private SparseBooleanArray     mEOSPacketSent = new SparseBooleanArray();
    private Options                mOptions;

    /**
     * Packet read from the demuxer but not yet fully consumed; it is kept across calls when a
     * decoder refuses it, and the EOS packet stays here until every decoder has drained.
     */
    private MediaBuffer       mPacketBuffer;

    private SurfaceTextureInfo mSurfaceTextureInfo;

    /**
     * Returns null when there is no demuxer or it reports state -1, which readNextFrame treats as
     * having no more input.
     */
    private MediaBuffer readOnePacket() {
        if (mDemuxer == null) {
            mLogger.e("read packet failed, demuxer not created");
            return null;
        }
        if (mDemuxer.state() == -1) {
            mLogger.e("read packet failed, demuxer error happened");
            return null;
        }
        return mDemuxer.readPacket();
    }

    /**
     * Returns null for an unknown index or a decoder in state -1; otherwise returns whatever the
     * decoder yields, which may also be null when no frame is ready.
     */
    private MediaBuffer receiveOneFrame(int index) {
        Decoder decoder = mDecoders.get(index);
        if (decoder == null) {
            mLogger.e("receive frame failed, decoder index:" + index + " not found");
            return null;
        }
        if (decoder.state() == -1) {
            mLogger.e("receive frame failed, decoder index:" + index + " error happened");
            return null;
        }
        return decoder.receiveFrame();
    }

    /**
     * False means the packet was not accepted, so the caller keeps it for another attempt.
     */
    private boolean sendOnePacket(int index, MediaBuffer packet) {
        Decoder decoder = mDecoders.get(index);
        if (decoder == null) {
            mLogger.e("send packet failed, decoder index:" + index + " not found");
            return false;
        }
        if (decoder.state() == -1) {
            mLogger.e("send packet failed, decoder index:" + index + " error happened");
            return false;
        }
        return decoder.sendPacket(packet);
    }

    /**
     * Releases the demuxer, every decoder and the surface helper; releasing the helper also wakes
     * any reader blocked in await(). The stream can be opened again afterwards.
     */
    public void close() {
        mLogger.d("close");
        if (mDemuxer != null) {
            mDemuxer.release();
            mDemuxer = null;
        }
        mPacketBuffer = null;
        for (int i = 0; i < mDecoders.size(); i++) {
            mDecoders.valueAt(i).release();
        }
        mDecoders.clear();
        mEOSPacketSent.clear();
        if (mSurfaceTextureInfo != null) {
            mSurfaceTextureInfo.release();
            mSurfaceTextureInfo = null;
        }
    }

    /**
     * True only when every decoder reports state 2; with no decoders it reports true at once.
     */
    public boolean eos() {
        if (mDecoders.size() != 0) {
            for (int i = 0; i < mDecoders.size(); i++) {
                if (mDecoders.valueAt(i).state() != 2) {
                    return false;
                }
            }
        }
        mLogger.d("eos");
        return true;
    }

    /**
     * Builds a MediaInfo for each non-null track, keyed by the same track key the decoders use;
     * null when open() has not created a demuxer.
     */
    public SparseArray<MediaInfo> getStreamInfo() {
        if (mDemuxer == null) {
            mLogger.e("get media info failed, demuxer not created");
            return null;
        }
        SparseArray<MediaInfo> infos = new SparseArray<>();
        SparseArray<MediaTrack> tracks = mDemuxer.getTrackInfo();
        for (int i = 0; i < tracks.size(); i++) {
            MediaTrack track = tracks.valueAt(i);
            if (track != null) {
                MediaInfo info = MediaInfo.parse(track.type, track.format);
                infos.put(tracks.keyAt(i), info);
            }
        }
        return infos;
    }

    public boolean open(String path, Options options) {
        if (TextUtils.isEmpty(path)) {
            mLogger.e("path not set");
            return false;
        }
        return open(path, null, options);
    }

    /**
     * Loops until it has a frame to return or input runs out. A normal packet goes to the decoder
     * named by its index and is dropped only once accepted; then one frame is requested from that
     * decoder. For the EOS packet, with decoder keys 0 and 1 and mDecoderIndex 0, EOS is sent to
     * key 0, its frames are returned one per call, and when its EOS frame comes back mDecoderIndex
     * becomes 1 so the next calls drain key 1. Null means no packet or no frame was available.
     */
    public MediaBuffer readNextFrame() {
        MediaBuffer frame = null;
        while (true) {
            if (mPacketBuffer == null) {
                mPacketBuffer = readOnePacket();
                if (mPacketBuffer == null) {
                    break;
                }
            }
            int index;
            if (mPacketBuffer.flags == -1) {
                // the EOS packet is handed to each decoder in turn
                index = mDecoders.keyAt(mDecoderIndex % mDecoders.size());
                if (!mEOSPacketSent.get(index)) {
                    mEOSPacketSent.put(index, sendOnePacket(index, mPacketBuffer));
                }
            } else {
                index = mPacketBuffer.index;
                if (sendOnePacket(index, mPacketBuffer)) {
                    mPacketBuffer = null;
                }
            }
            // The frame is requested from the same decoder the packet was just sent to, so a call
            // that gets no frame returns null even if other decoders hold frames.
            frame = receiveOneFrame(index);
            if (frame == null) {
                break;
            }
            frame.index = index;
            // An EOS frame is returned only after this reader itself sent EOS to that decoder; any
            // other EOS frame is dropped and the loop goes on.
            if (frame.flags == -1) {
                if (mEOSPacketSent.get(index)) {
                    mLogger.d("read EOS frame:" + frame);
                    mDecoderIndex++;
                    break;
                }
            } else {
                mLogger.d("read frame:" + frame);
            }
            if (frame.flags != -1) {
                break;
            }
        }
        return frame;
    }

    /**
     * Repositions the demuxer, drops the pending packet and flushes each decoder, clearing its EOS
     * flag so EOS can be sent again; it stops at the first decoder whose flush fails and returns
     * false.
     */
    public boolean seek(long ms) {
        mLogger.d("seek to pts:" + ms);
        if (mDemuxer == null || !mDemuxer.seek(ms)) {
            return false;
        }
        mPacketBuffer = null;
        for (int i = 0; i < mDecoders.size(); i++) {
            Decoder decoder = mDecoders.valueAt(i);
            if (decoder == null || !decoder.flush()) {
                return false;
            }
            mEOSPacketSent.put(mEOSPacketSent.keyAt(i), false);
        }
        return true;
    }

    /**
     * Opens from an asset descriptor; the path is passed as an empty string.
     */
    public boolean open(AssetFileDescriptor afd, Options options) {
        if (afd == null) {
            mLogger.e("asset fd not set");
            return false;
        }
        return open("", afd, options);
    }

    /**
     * Null options fall back to defaults. The demuxer strategy number indexes
     * Demuxer.Type.values(), and each decoder strategy indexes Decoder.Type.values(). On a false
     * return, parts already built stay in the fields, so close() is needed to release them.
     */
    private boolean open(String path, AssetFileDescriptor afd, Options options) {
        if (options == null) {
            mLogger.d("use default options");
            mOptions = new Options();
        } else {
            mOptions = options;
        }
        try {
            DemuxParams params = DemuxParams.build()
                    .setPath(path).setAssetFd(afd).setType(mOptions.type);
            int strategy = mOptions.mediaStrategy.check("demux");
            mLogger.d("create demuxer strategy:" + strategy + " params:" + params);
            Demuxer demuxer = DemuxerFactory.create(Demuxer.Type.values()[strategy]);
            if (!demuxer.init(params)) {
                demuxer.release();
                return false;
            }
            mDemuxer = demuxer;
        } catch (Throwable e) {
            mLogger.e(e, "create demuxer exp:");
            return false;
        }
        SparseArray<MediaTrack> tracks = mDemuxer.getTrackInfo();
        for (int i = 0; i < tracks.size(); i++) {
            DecodeParams params = DecodeParams.build();
            MediaTrack track = tracks.valueAt(i);
            int strategy;
            int type = track.type;
            switch (type) {
                case 1:
                    Surface surface;
                    // A SurfaceTexture takes precedence over a plain Surface; it is wrapped so
                    // frame-available callbacks can be counted.
                    if (mOptions.surfaceTexture != null) {
                        mSurfaceTextureInfo = new SurfaceTextureInfo(mOptions.surfaceTexture);
                        surface = mSurfaceTextureInfo.surface();
                    } else {
                        surface = mOptions.surface;
                    }
                    params.setType(1)
                            .setMediaFormat(track.format).setSurface(surface);
                    strategy = mOptions.mediaStrategy.check("vdec");
                    mLogger.d("create video decoder capability:" + strategy + " params:" + params);
                    break;
                case 2:
                    params.setType(2)
                            .setMediaFormat(track.format);
                    strategy = mOptions.mediaStrategy.check("adec");
                    mLogger.d("create audio decoder capability:" + strategy + " params:" + params);
                    break;
                default:
                    continue;
            }
            try {
                Decoder decoder = DecoderFactory.create(Decoder.Type.values()[strategy]);
                if (!decoder.init(params)) {
                    decoder.release();
                    return false;
                }
                // A decoder is stored only after init succeeds, so readNextFrame never meets a
                // decoder that failed to start.
                mDecoders.put(tracks.keyAt(i), decoder);
                mEOSPacketSent.put(tracks.keyAt(i), false);
            } catch (Throwable e) {
                mLogger.e(e, "create decoder exp:");
                return false;
            }
        }
        return true;
    }

    /**
     * Skips frames that end before ms and returns the first whose pts plus duration reaches it.
     * With ms 1000, a frame at pts 960 lasting 33 ends at 993 and is skipped; one at 993 ends at
     * 1026 and is returned. Null and EOS frames are returned at once. Each video frame drawn to
     * the wrapped texture is awaited before the check, so decode and render counts stay in step.
     */
    public MediaBuffer readNextFrame(long ms) {
        MediaBuffer frame = null;
        do {
            frame = readNextFrame();
            if (frame != null &&
                    frame.flags != -1) {
                if (frame.type == 1 &&
                        mSurfaceTextureInfo != null) {
                    mSurfaceTextureInfo.await();
                }
                if (frame.pts + frame.duration >= ms) {
                    return frame;
                }
            } else {
                return frame;
            }
        } while (true);
    }

    public static class Options {
        public int            type          = 3;
        public Surface        surface       = null;
        public SurfaceTexture surfaceTexture = null;
        public MediaStrategy mediaStrategy = new MediaStrategy();
    }

    /**
     * Pairs decoded video frames with SurfaceTexture frame-available callbacks by counting both
     * under one lock.
     */
    public static class SurfaceTextureInfo implements SurfaceTexture.OnFrameAvailableListener {

        private Logger mLogger;

        private Surface            surface;
        private ReentrantLock      lock;
        private Condition          condition;
        private boolean            running;
        /**
         * Counts video frames the reader has waited on; await() blocks until renderIndex reaches
         * the same count.
         */
        private long        decodeIndex;
        private long        renderIndex;

        /**
         * Increments decodeIndex and blocks until onFrameAvailable has counted as many frames or
         * release() clears running. With decodeIndex 3 and renderIndex 2 it waits for the next
         * callback.
         */
        private void await() {
            try {
                lock.lock();
                decodeIndex++;
                Logger.D(getClass().getSimpleName(),
                        "wait frame available, index:" + decodeIndex);
                while (running && renderIndex < decodeIndex) {
                    condition.await();
                }
            } catch (Throwable e) {
                mLogger.e(e, "await exp:");
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            } finally {
                if (lock.isLocked()) {
                    lock.unlock();
                }
            }
        }

        /**
         * Clears running and signals every waiter so a blocked await() returns, then releases the
         * surface created in the constructor.
         */
        private void release() {
            mLogger.d("release");
            try {
                lock.lock();
                running = false;
                condition.signalAll();
            } finally {
                if (lock.isLocked()) {
                    lock.unlock();
                }
            }
            surface.release();
            surface = null;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            try {
                lock.lock();
                renderIndex++;
                mLogger.d("frame available index:" + renderIndex);
                condition.signal();
            } finally {
                if (lock.isLocked()) {
                    lock.unlock();
                }
            }
        }

        /**
         * The listener is registered before the lock is created, so a callback arriving in that
         * window would find lock still null.
         */
        private SurfaceTextureInfo(SurfaceTexture surfaceTexture) {
            mLogger = Logger.getLogger(getClass().getSimpleName() + "[" + surfaceTexture.hashCode() + "]");
            surface = new Surface(surfaceTexture);
            surfaceTexture.setOnFrameAvailableListener(this);
            renderIndex = 0;
            decodeIndex = 0;
            running = true;
            lock = new ReentrantLock();
            condition = lock.newCondition();
        }

        private Surface surface() {
            return surface;
        }
    }
}
