/*
 * Wraps an Android MediaCodec as a Decoder, turning compressed packets into frames that are either
 * copied into MediaBuffers or rendered to a Surface. init picks a codec for the format, sendPacket
 * queues one packet and remembers its timing, and receiveFrame drains one output buffer, pairing
 * it with the oldest remembered packet. mState gates every call: -1 error, 0 not started or
 * released, 1 running, 2 end of stream reached; only values above zero let flush, send and receive
 * proceed. init must run first, since it creates the logger the other methods use.
 */
package com.alipay.xmedia.decoder.impl;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaType;
import com.alipay.xmedia.base.utils.BufferUtils;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.decoder.DecodeParams;
import com.alipay.xmedia.decoder.Decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HWDecoder implements Decoder {

    private static final int  TIMEOUT_USEC = 10000;
    private static final long TIME_BASE    = 1000; // ms -> us

    private Logger                  mLogger;
    private MediaCodec              mDecoder;
    private DecodeParams            mParams;
    /**
     * FIFO of dts and duration per queued packet; each decoded frame takes the head entry, so
     * frames are matched to packets in send order.
     */
    private Queue<PacketInfo>       mPacketInfo      = new ConcurrentLinkedQueue<>();
    private ByteBuffer[]            mInputBuffers;
    private ByteBuffer[]            mOutputBuffers;
    private int                     mState;
    /**
     * Set once the end-of-stream packet is queued; it blocks further sends and makes receiveFrame
     * keep polling until the codec emits the EOS flag.
     */
    private boolean                 mEOSPacketReceived;

    @Override
    public boolean flush() {

        if (mState <= 0) {
            mLogger.e("flush failed, state:" + mState);
            return false;
        }

        mLogger.d("flush");

        mDecoder.flush();

        mPacketInfo.clear();
        mEOSPacketReceived = false;

        // Returns to running even from the EOS state 2, so packets can be sent again.
        mState = 1;

        return true;
    }

    @Override
    public boolean init(DecodeParams params) {

        if (!setupParams(params)) {
            mLogger.e("init failed, invalid params");
            mState = -1;
            return false;
        }

        mLogger.d("init params:" + mParams);

        try {

            try {
                // First asks the platform codec list for a decoder matching the full format; any
                // throwable here, including no codec name being found, falls back to lookup by
                // MIME type.
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                mDecoder = MediaCodec.createByCodecName(list.findDecoderForFormat(mParams.getMediaFormat()));
            } catch (Throwable e) {
                mLogger.w("create by codec name failed");
                mDecoder = null;
            }

            if (mDecoder == null) {
                String mime = mParams.getMediaFormat().getString(MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(mime)) {
                    return false;
                }
                mDecoder = MediaCodec.createDecoderByType(mime);
            }

            // A null surface makes the codec output to byte buffers, which receiveFrame copies; a
            // non-null one lets frames be rendered.
            mDecoder.configure(mParams.getMediaFormat(), mParams.getSurface(), null, 0);

            mDecoder.start();

            mInputBuffers = mDecoder.getInputBuffers();
            mOutputBuffers = mDecoder.getOutputBuffers();

            mState = 1;

            mLogger.d("init success");

            return true;

        } catch (Throwable e) {
            mLogger.e(e, "init exp:");
            if (mDecoder != null) {
                mDecoder.release();
            }
            mDecoder = null;
            mState = 0;
            return false;
        }

    }

    @Override
    public MediaBuffer receiveFrame() {

        if (mState <= 0) {
            mLogger.e("receive frame failed, not inited yet");
            return null;
        }

        // Each call yields at most one frame; a buffer carrying only the type means no frame was
        // ready, codec config was skipped or the stream ended.
        MediaBuffer buffer = new MediaBuffer();

        buffer.type = mParams.getType();

        if (mState == 2) {
            mLogger.d("receive EOS frame");
            return buffer;
        }

        while (true) {

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = mDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);

            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Once EOS was sent, the loop keeps polling in 10 ms steps instead of returning,
                // so the call blocks until the EOS-flagged output arrives.
                if (mEOSPacketReceived) {
                    mLogger.d("receive no frame, wait EOS flag");
                    continue;
                }
                mLogger.d("receive no frame");
                mState = 1;
                break;
            }

            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mLogger.d("receive buffers changed, retry");
                // Indexes must be resolved in the fresh array, as the old one is stale after this
                // signal.
                mOutputBuffers = mDecoder.getOutputBuffers();
                continue;
            }

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mLogger.d("receive format changed, retry");
                continue;
            }

            if (index < 0) {
                mLogger.e("receive frame error, index invalid");
                mState = -1;
                break;
            }

            // Codec config output is not a frame: it is released unrendered and an empty buffer is
            // returned.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mLogger.d("receive codec config");
                mState = 1;
                mDecoder.releaseOutputBuffer(index, false);
                break;
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mLogger.d("receive EOS flag");
                mState = 2;
            } else {
                mState = 1;
            }

            boolean renderToSurface = (mParams.getSurface() != null) && (info.size != 0);

            if (info.size != 0) {

                // Codec timestamps are in microseconds and are turned back into milliseconds; e.g.
                // a packet sent with dts 40 is queued at 40000 us and comes back as pts 40.
                buffer.pts = info.presentationTimeUs / TIME_BASE;
                buffer.size = info.size;
                buffer.flags = info.flags;
                buffer.offset = info.offset;

                // dts and duration come from the oldest sent packet, not from the codec; with an
                // empty queue they keep the MediaBuffer defaults.
                PacketInfo packetInfo = mPacketInfo.poll();
                if (packetInfo != null) {
                    buffer.dts = packetInfo.dts;
                    buffer.duration = packetInfo.duration;
                }

                if (!renderToSurface) {
                    // Position and limit narrow the codec buffer to this frame's bytes before
                    // cloning, since the buffer goes back to the codec right after.
                    ByteBuffer data = mOutputBuffers[index];
                    ((Buffer) data).position(info.offset);
                    ((Buffer) data).limit(info.offset + info.size);
                    buffer.data = BufferUtils.clone(data);
                }

            }

            mLogger.d("receive one frame:" + buffer + " render:" + renderToSurface);
            mDecoder.releaseOutputBuffer(index, renderToSurface);

            break;

        }

        return buffer;
    }

    @Override
    public void release() {

        mLogger.d("release");

        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }

        mPacketInfo.clear();
        mEOSPacketReceived = false;

        mState = 0;

    }

    private boolean setupParams(DecodeParams params) {

        String tag;

        if (params == null) {
            // The logger tag combines class name, media type name and this instance's hash, using
            // type 0 when params are missing.
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(0) + ":" + hashCode() + "]";
            mParams = null;
        } else {
            tag = getClass().getSimpleName() + "[" + MediaType.getSimpleName(params.getType()) + ":" + hashCode() + "]";
            mParams = params.check();
        }

        mLogger = Logger.getLogger(tag);

        return mParams != null;

    }

    @Override
    public boolean sendPacket(MediaBuffer packet) {

        if (mState <= 0) {
            mLogger.e("send packet failed, state:" + mState);
            return false;
        }

        if (packet == null) {
            mLogger.e("send invalid packet");
            return false;
        }

        if (mEOSPacketReceived) {
            mLogger.d("already send EOS packet, ignore");
            return false;
        }

        int index = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);

        // No free input buffer arrived within 10 ms; false here means retry, and state is
        // unchanged.
        if (index < 0) {
            mLogger.w("send packet timeout, retry");
            return false;
        }

        // flags of -1 marks the end-of-stream packet
        if (packet.flags == -1) {
            mLogger.d("send EOS packet");
            mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mEOSPacketReceived = true;
            return true;
        }

        mLogger.d("send one packet:" + packet);

        ByteBuffer buffer = mInputBuffers[index];

        ((Buffer) buffer).clear();
        buffer.put(packet.data);

        // packet.dts in milliseconds is scaled by TIME_BASE to the microsecond time MediaCodec
        // expects, e.g. 40 becomes 40000.
        mDecoder.queueInputBuffer(index, 0, packet.size, TIME_BASE * packet.dts, 0);

        // Recorded only after a successful queue, so each entry matches one data packet; EOS
        // packets add none.
        mPacketInfo.add(new PacketInfo(packet.dts, packet.duration));

        return true;

    }

    @Override
    public int state() {
        return mState;
    }

    @Override
    public Type type() {
        return Type.HARDWARE;
    }

    public static class PacketInfo {

        private long dts;
        private long duration;

        private PacketInfo(long dts, long duration) {
            this.dts = dts;
            this.duration = duration;
        }

    }

}
