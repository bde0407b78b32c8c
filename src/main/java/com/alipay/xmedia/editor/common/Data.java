/*
 * Shared enums and error codes for frames and media: frame kinds, handled media types, transmit
 * types, muxer sources and video info results.
 */
package com.alipay.xmedia.editor.common;

public interface Data {
    enum FrameType {
        /**
         * 默认帧
         */
        FRAME_TYPE_DEFAULT,
        /**
         * 关键帧
         */
        FRAME_TYPE_KEY,
        /**
         * 尾帧
         */
        FRAME_TYPE_END,
        FRAME_TYPE_SIGNAL
    }

    enum HandleType {
        AUDIO, VIDEO, DEFAUL, NONE
    }

    enum MediaType {
        VIDEO, AUDIO,
    }

    @Deprecated
    enum TransmitType {
        AUDIO, SINGAL, NONE
    }

    enum MuxerDataType {
        CAMERA,
        EDIT
    }


    /**
     * SUCCESS is 0 and failures are negative; VideoFrameResult.success treats any code of 0 or
     * more as success, so new error codes must stay negative.
     */
    interface VideoInfoError {
        int SUCCESS = 0;
        int GET_FRAME = -501;
        int UNKWON = -500;
    }
}
