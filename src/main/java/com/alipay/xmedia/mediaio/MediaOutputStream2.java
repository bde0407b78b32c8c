/*
 * Encodes raw video and audio frames into one output file. open builds, for each enabled media
 * type (video keyed 1, audio keyed 2), a handler thread that feeds its encoder, and then a muxer
 * thread and a muxer. writeNextFrame queues a frame on its type's thread, encodeFrame pushes it
 * into the encoder and posts the type to the muxer thread, and writeSampleData drains packets,
 * adding a track on a format packet and writing the rest. End of stream follows the same path as a
 * frame flagged -1, and once every opened type has written its EOS packet the EosCallback fires.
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
import com.alipay.xmedia.base.utils.SimpleHandler;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.encoder.EncodeParams;
import com.alipay.xmedia.encoder.Encoder;
import com.alipay.xmedia.encoder.EncoderFactory;

public class MediaOutputStream2 {

    private Logger mLogger;
    /**
     * Encoders keyed by media type, 1 for video and 2 for audio; open fills this map and the other
     * methods only read it until close.
     */
    private SparseArray<Encoder> mEncoders;
    /**
     * Maps media type to the track index that the muxer returned from addTrack; writeOnePacket
     * stamps each packet with it.
     */
    private SparseIntArray mTrackIndices;
    /**
     * Per-type input thread and EOS flag; its keys decide which types writeSampleData waits on
     * before reporting end of stream.
     */
    private SparseArray<MediaInput> mInputs;
    private Options mOptions;
    /**
     * Muxer thread plus per-type flags for EOS packets already written; null before open and after
     * close, which writeSampleData checks on every loop.
     */
    private MediaOutput mOutput;
    private Muxer mMuxer;

    public static class Options {
        /**
         * A bit mask tested with & against each frame's type: 1 enables video, 2 enables audio, so
         * the default 3 opens both and gives the muxer two tracks.
         */
        public int type = 3;
        public int orientation = 0;
        public boolean avSync = false;

        /**
         * Only decides whether getSurface hands out the video encoder's input surface; open always
         * configures the video encoder with setUseSurface(true).
         */
        public boolean useSurface = true;

        public int width = 720;
        public int height = 1280;
        public int videoBitrate = 4000000;
        public int iFrameInterval = 1;
        public int frameRate = 30;

        public int sampleRate = 44100;
        public int channelCount = 1;
        public int audioBitrate = 88000;

        /**
         * check("venc"), check("aenc") and check("mux") return an index into the encoder or muxer
         * Type enum; an out-of-range value throws inside open's try blocks and open returns false.
         */
        public MediaStrategy mediaStrategy = new MediaStrategy();
        /**
         * Copied into the output by open and called with true on the muxer thread once every
         * opened type has written its EOS packet.
         */
        public EosCallback eosCallback;
    }

    /**
     * Handles a format packet (flags 3), whose sideData must be a MediaFormat, and records the
     * muxer's index for its type so that later packets of that type can be routed. Returns false
     * if the muxer is missing, is in error state -1, or rejects the track.
     */
    private boolean addOneTrack(MediaBuffer buffer) {
        if (mMuxer == null) {
            mLogger.e("add track failed, muxer not created");
            return false;
        }

        if (mMuxer.state() == -1) {
            mLogger.e("add track failed, muxer error happened");
            return false;
        }

        MediaTrack track = new MediaTrack(buffer.type, (MediaFormat) buffer.sideData);
        int index = mMuxer.addTrack(track);
        if (index < 0) {
            mLogger.e("add track failed, info:" + MediaInfo.parse(track.type, track.format));
            return false;
        }

        mTrackIndices.put(buffer.type, index);
        return true;
    }

    /**
     * Runs on the video or audio input thread and is synchronized, so the two threads never drive
     * encoders at the same time. It resends the same frame until the encoder accepts it, and after
     * every attempt it posts a drain request to the muxer thread. An EOS frame (flags -1) is sent
     * only until one send succeeds, which sets eosFrameReceived and ends the loop.
     */
    private synchronized void encodeFrame(MediaBuffer buffer) { //video & audio thread
        if (buffer == null) {
            mLogger.e("write invalid frame");
            return;
        }
        // With type 3, frames of type 1 and type 2 both pass; with type 1, an audio frame (2)
        // gives 0 and is dropped.
        if (!((buffer.type & mOptions.type) != 0)) {
            mLogger.e("write unknown type:" + buffer.type + " frame");
            return;
        }

        boolean eosSent = false;
        do {
            boolean tmpEosSent;
            if (buffer.flags == -1) {
                // send eos frame to encoder just once
                if (!mInputs.get(buffer.type).eosFrameReceived) {
                    tmpEosSent = sendOneFrame(buffer.type, buffer);
                    mInputs.get(buffer.type).eosFrameReceived = tmpEosSent;
                } else {
                    tmpEosSent = false;
                }
            } else {
                tmpEosSent = sendOneFrame(buffer.type, buffer);
            }
            eosSent = eosSent || tmpEosSent;
            // Posts the type rather than the buffer, because the muxer thread drains whatever the
            // encoder has produced for that type.
            mOutput.handler.send(0, buffer.type, false);
        } while (!eosSent && !mInputs.get(buffer.type).eosFrameReceived);
    }

    /**
     * Returns null when no encoder exists for the type or it is in error state -1; a null return
     * ends the muxer drain loop.
     */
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

    /**
     * Returns true only when the encoder accepted the frame; encodeFrame retries on false.
     */
    private boolean sendOneFrame(int type, MediaBuffer buffer) {
        Encoder encoder = mEncoders.get(type);
        if (encoder == null) {
            mLogger.e("send frame failed, encoder type:" + type + " not found");
            return false;
        }

        if (encoder.state() == -1) {
            mLogger.e("send frame failed, encoder type:" + type + " error happened");
            return false;
        }
        return encoder.sendFrame(buffer);
    }

    /**
     * Takes the track index from mTrackIndices, so addOneTrack must already have run for this
     * packet's type.
     */
    private boolean writeOnePacket(MediaBuffer buffer) {
        if (mMuxer == null) {
            mLogger.e("write packet failed, muxer not created");
            return false;
        }

        if (mMuxer.state() == -1) {
            mLogger.e("write packet failed, muxer error happened");
            return false;
        }

        buffer.index = mTrackIndices.get(buffer.type, -1);
        if (buffer.index < 0) {
            mLogger.e("write packet error, invalid index type:" + buffer.type);
            return false;
        }

        mLogger.d("write packet:" + buffer);
        return mMuxer.writePacket(buffer);
    }

    /**
     * Runs on the muxer thread and drains every packet that is ready for one type, then checks
     * whether all opened types have finished.
     */
    private void writeSampleData(int type) {  //muxer thread
        while (true) {
            if (mOutput == null) return;
            if (mOutput.avEosState.get(type)) break;
            MediaBuffer packet = receiveOnePacket(type);
            if (packet == null) break;
            // An encoder EOS packet is not written before the input side has accepted its EOS
            // frame; the loop stops and the type stays open.
            if (packet.flags == -1 && !mInputs.get(type).eosFrameReceived) break;
            // The format packet must become a track before any data packet of this type is
            // written.
            if (packet.flags == 3) {
                if (!addOneTrack(packet)) break;
            } else if (packet.flags == -1) {
                writeOnePacket(packet);
                // Once this flag is set, the muxer handler skips the type, so later drain requests
                // do nothing.
                mOutput.avEosState.put(type, true);
                break;
            } else {
                writeOnePacket(packet);
            }
            if (packet.flags == -1) break;
        }

        // Types that were never opened count as finished, and with no inputs neither counts. For
        // example, with only video opened, audioEos is true and the callback waits on the video
        // EOS alone.
        boolean videoEos = mInputs.size() == 0 ? false : mInputs.get(1) != null ? mOutput.avEosState.get(1) : true;
        boolean audioEos = mInputs.size() == 0 ? false : mInputs.get(2) != null ? mOutput.avEosState.get(2) : true;

        if(videoEos && audioEos && mOutput.eosCallback != null) {
            mOutput.eosCallback.updateEosState(true);
        }
    }

    /**
     * Releases the muxer, then the input threads, then the encoders, and finally the muxer thread.
     */
    public void close() {
        mLogger.d("close");
        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }

        mTrackIndices.clear();

        for (int i = 0; i < mInputs.size(); ++i) {
            mInputs.valueAt(i).release();
        }
        mInputs.clear();

        for (int i = 0; i < mEncoders.size(); ++i) {
            mEncoders.valueAt(i).release();
        }
        mEncoders.clear();

        if (mOutput != null) {
            mOutput.release();
            mOutput = null;
        }
    }

    /**
     * True once the muxer reports state 2; false before open and after close, while mMuxer is
     * null.
     */
    public boolean finished() {
        return mMuxer != null && mMuxer.state() == 2;
    }

    /**
     * Returns null when useSurface is off, no video type was opened, or open has not run.
     */
    public Surface getSurface() {
        if (mOptions.useSurface) {
            Encoder videoEncoder = mEncoders.get(1);
            if (videoEncoder != null) return videoEncoder.getSurface();
        }
        return null;
    }

    /**
     * Only creates empty maps and a logger tagged with this instance's hash code; nothing else
     * works until open.
     */
    public MediaOutputStream2() {

        mEncoders = new SparseArray<Encoder>();
        mTrackIndices = new SparseIntArray();
        mInputs = new SparseArray<MediaInput>();
        mLogger = Logger.getLogger(getClass().getSimpleName() + "[" + hashCode() + "]");

    }

    /**
     * Builds the video path, then the audio path, then the muxer. Any failure returns false at
     * once and leaves whatever was built for close to release. An empty path fails, and null
     * options select the defaults: both types, 720x1280, 30 fps.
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

        // create video input and video encoder firstly
        if (MediaType.hasVideo(mOptions.type)) {
            try {
                MediaInput input = new MediaInput();
                // Each type gets its own queue thread, so video and audio frames are accepted
                // independently; encodeFrame's lock serializes the encoding work.
                input.handler = new SimpleHandler("VIDEO_ENCODER") {
                    @Override
                    public void handle(int what, Object object) {
                        encodeFrame((MediaBuffer) object);
                    }
                };
                input.handler.init();
                input.eosFrameReceived = false;

                // Registered before the encoder is created, so a failed encoder init still leaves
                // an input that close releases.
                mInputs.put(1, input);
                EncodeParams params = EncodeParams.build()
                        .setType(1)
                        .setWidth(mOptions.width)
                        .setHeight(mOptions.height)
                        .setFrameRate(mOptions.frameRate)
                        .setVideoBitrate(mOptions.videoBitrate)
                        .setIFrameInterval(mOptions.iFrameInterval)
                        .setUseSurface(true);

                int strategy = mOptions.mediaStrategy.check("venc");
                mLogger.d("create video encoder strategy:" + strategy + " params:" + params);
                Encoder encoder = EncoderFactory.create(Encoder.Type.values()[strategy]);
                if (!encoder.init(params)) {
                    encoder.release();
                    return false;
                } else {
                    mEncoders.put(1, encoder);
                }
            } catch (Throwable exp) {
                mLogger.e(exp, "create video encoder exp:");
                return false;
            }
        }

        // create audio input and audio encoder secondly
        if (MediaType.hasAudio(mOptions.type)) {
            try {
                MediaInput input = new MediaInput();
                input.handler = new SimpleHandler("AUDIO_ENCODER") {
                    @Override
                    public void handle(int what, Object object) {
                        encodeFrame((MediaBuffer) object);
                    }
                };
                input.handler.init();
                input.eosFrameReceived = false;

                mInputs.put(2, input);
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
                } else {
                    mEncoders.put(2, encoder);
                }
            } catch (Throwable exp) {
                mLogger.e(exp, "create audio encoder exp:");
                return false;
            }
        }

        // create muxer and start output
        mOutput = new MediaOutput();
        // Messages carry the media type as an Integer; a type that has already written its EOS
        // packet is ignored.
        mOutput.handler = new SimpleHandler("MUXER") {
            @Override
            public void handle(int what, Object object) {
                int type = (Integer) object;
                if(!mOutput.avEosState.get(type)){
                    writeSampleData(type);
                }
            }
        };
        mOutput.handler.init();
        mOutput.eosCallback = mOptions.eosCallback;
        try {
            // The track count equals the number of encoders created (2 for type 3), which matches
            // the number of format packets that addOneTrack will register.
            MuxParams params = MuxParams.build()
                    .setPath(path)
                    .setType(mOptions.type)
                    .setTrackCount(mEncoders.size())
                    .setOrientation(mOptions.orientation)
                    .setAVSync(mOptions.avSync);

            int strategy = mOptions.mediaStrategy.check("mux");
            mLogger.d("create muxer strategy:" + strategy + " params:" + params);
            Muxer muxer = MuxerFactory.create(Muxer.Type.values()[strategy]);
            if (!muxer.init(params)) {
                muxer.release();
                return false;
            } else {
                mMuxer = muxer;
            }
        } catch (Throwable exp) {
            mLogger.e(exp, "create muxer exp:");
            return false;
        }

        return true;
    }

    /**
     * Callable from any thread: queues the frame on its type's input thread and returns without
     * waiting. A frame that arrives after its type's EOS frame was accepted is logged and dropped.
     */
    public void writeNextFrame(MediaBuffer buffer) {
        if (buffer == null) {
            mLogger.e("write invalid frame");
            return;
        }
        if (!((buffer.type & mOptions.type) != 0)) {
            mLogger.e("write unknown type:" + buffer.type + " frame");
            return;
        }

        if (mInputs.get(buffer.type).eosFrameReceived) {
            mLogger.e("frame type : " + buffer.type + " has reached EOS");
        } else {
            mInputs.get(buffer.type).handler.send(0, buffer, false);
        }
    }

    public interface EosCallback {
        void updateEosState(boolean eos);
    }

    public static class MediaInput {
        /**
         * Written by encodeFrame on the input thread, and read by writeNextFrame on the caller's
         * thread and by writeSampleData on the muxer thread.
         */
        volatile boolean eosFrameReceived;
        SimpleHandler handler;

        public void release() {
            eosFrameReceived = false;
            if (handler != null) {
                handler.release();
            }
        }

    }

    public static class MediaOutput {
        SimpleHandler handler;
        /**
         * Keyed by media type; true once that type's EOS packet has been written.
         */
        SparseBooleanArray avEosState;
        EosCallback eosCallback;
        public MediaOutput() {
            avEosState = new SparseBooleanArray();
        }
        public void release() {
            avEosState.clear();
            eosCallback = null;
            if(handler != null) handler.release();
        }
    }

}
