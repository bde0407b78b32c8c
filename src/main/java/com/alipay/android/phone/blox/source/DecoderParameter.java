/*
 * Builder-style holder for video decoding settings: each setter stores one value and returns this
 * so calls can be chained. The fields are package-private and read directly by other classes in
 * this package. The nested enums pair each local constant with its counterpart from the editor's
 * Data types.
 */
package com.alipay.android.phone.blox.source;

import com.alipay.xmedia.editor.common.Data;

public class DecoderParameter {
    long startPos;
    long endPos;
    String videoPath;
    /**
     * Stays DEFAUL unless setHandleType is called; startPos and endPos default to 0 and videoPath
     * to null.
     */
    HandleType handleType = HandleType.DEFAUL;

    public DecoderParameter setEndPos(long endPos) {
        this.endPos = endPos;
        return this;
    }

    public DecoderParameter setHandleType(HandleType handleType) {
        this.handleType = handleType;
        return this;
    }

    public DecoderParameter setStartPos(long startPos) {
        this.startPos = startPos;
        return this;
    }

    public DecoderParameter setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public String toString() {
        return "DecoderParameter{" +
                "startPos=" + startPos +
                ", endPos=" + endPos +
                ", videoPath='" + videoPath + '\'' +
                ", handleType=" + handleType +
                '}';
    }


    /**
     * Each constant carries the matching Data.HandleType in value, so a caller can map this enum
     * onto the editor's type without a switch.
     */
    public enum HandleType {

        AUDIO(Data.HandleType.AUDIO),
        VIDEO(Data.HandleType.VIDEO),
        DEFAUL(Data.HandleType.DEFAUL),
        NONE(Data.HandleType.NONE);

        Data.HandleType value;

        HandleType(Data.HandleType value) {
            this.value = value;
        }
    }

    /**
     * Same pairing as HandleType, with value holding the matching Data.TransmitType.
     */
    public enum TransmitType {

        AUDIO(Data.TransmitType.AUDIO),
        NONE(Data.TransmitType.NONE);

        Data.TransmitType value;

        TransmitType(Data.TransmitType value) {
            this.value = value;
        }
    }
}
