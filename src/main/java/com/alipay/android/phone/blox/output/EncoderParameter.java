/*
 * Fluent builder for encoder settings, where every setter returns this for chaining. Codec
 * settings go into an EncodeParams created by EncodeParams.build(). The output path, audio track
 * flag, orientation and muxer type are kept in this class's own public fields, which callers may
 * also read or set directly.
 */
package com.alipay.android.phone.blox.output;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.encoder.EncodeParams;

public final class EncoderParameter {
    public EncodeParams encoderParams;
    public String outputPath;
    public boolean needAudioTrack = false;
    /**
     * Stays -1 until setOrientation is called.
     */
    public int orientation = -1;
    public Data.MuxerDataType muxerDataType = Data.MuxerDataType.EDIT;

    public EncoderParameter() {
        this.encoderParams = EncodeParams.build();
    }

    /**
     * Maps VIDEO to 1, AUDIO to 2 and DEFAUL to 3, with 0 for any other value; a null type throws
     * NullPointerException at type.value.
     */
    public EncoderParameter setEncodeType(HandleType type) {
        if (type.value == Data.HandleType.VIDEO) {
            this.encoderParams.setType(1);
        } else if (type.value == Data.HandleType.AUDIO) {
            this.encoderParams.setType(2);
        } else if (type.value == Data.HandleType.DEFAUL) {
            this.encoderParams.setType(3);
        } else {
            this.encoderParams.setType(0);
        }
        return this;
    }

    public EncoderParameter setResolution(int width, int height) {
        this.encoderParams.setWidth(width);
        this.encoderParams.setHeight(height);
        return this;
    }

    public EncoderParameter setAudioBitRate(int bit) {
        this.encoderParams.setAudioBitrate(bit);
        return this;
    }

    public EncoderParameter setFrameRate(int rate) {
        this.encoderParams.setFrameRate(rate);
        return this;
    }

    public EncoderParameter setIFrameInterval(int rate) {
        this.encoderParams.setIFrameInterval(rate);
        return this;
    }

    public EncoderParameter setMuxerType(MuxerType type) {
        // Anything other than CAMERA, including null, becomes EDIT.
        this.muxerDataType = type == MuxerType.CAMERA ? Data.MuxerDataType.CAMERA : Data.MuxerDataType.EDIT;
        return this;
    }

    public EncoderParameter setNeedAudioTrack(boolean track) {
        this.needAudioTrack = track;
        return this;
    }

    public EncoderParameter setNumberOfChannel(int number) {
        this.encoderParams.setChannelCount(number);
        return this;
    }

    public EncoderParameter setOrientation(int ori) {
        this.orientation = ori;
        return this;
    }

    public EncoderParameter setOutputPath(String path) {
        this.outputPath = path;
        return this;
    }

    public EncoderParameter setSampleRate(int rate) {
        this.encoderParams.setSampleRate(rate);
        return this;
    }

    public EncoderParameter setVideoBitRate(int bit) {
        this.encoderParams.setVideoBitrate(bit);
        return this;
    }

    /**
     * The encoder params appear under the label encoderParam.
     */
    public String toString() {
        return "EncoderParameter{encoderParam=" + this.encoderParams +
                ", outputPath='" + this.outputPath + "'" +
                ", needAudioTrack=" + this.needAudioTrack +
                ", orientation=" + this.orientation +
                ", muxerDataType=" + this.muxerDataType + '}';
    }

    /**
     * Public wrapper over Data.HandleType; DEFAULT maps to the constant spelled DEFAUL.
     */
    public enum HandleType {
        AUDIO(Data.HandleType.AUDIO),
        VIDEO(Data.HandleType.VIDEO),
        DEFAULT(Data.HandleType.DEFAUL);

        /**
         * Package-private and read by setEncodeType to choose the numeric type.
         */
        Data.HandleType value;

        HandleType(Data.HandleType type) {
            this.value = type;
        }
    }

    /**
     * Only CAMERA is checked; every other value is treated as EDIT.
     */
    public enum MuxerType {
        CAMERA,
        EDIT
    }
}
