/*
 * Mutable frame passed between pipeline stages, carrying an optional payload ByteBuffer, its
 * length, a timestamp, flags, a media type and a frame kind. Static factories build the usual
 * shapes: audio data frames, audio signal frames with a MediaFormat, payload-free audio transmit
 * frames, forced end frames and video frames. copy and clone are shallow, so frames built from one
 * another share a single buffer. bytes() reads from that buffer and moves its position whenever it
 * has to copy.
 */
package com.alipay.xmedia.editor.common;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data.FrameType;
import com.alipay.xmedia.editor.common.Data.MediaType;
import com.alipay.xmedia.editor.common.Data.TransmitType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaFrame {
    /**
     * 消息数据
     */
    public ByteBuffer    data;
    /**
     * 数据对应的解码器类型
     */
    public MediaType     mediaType;
    /**
     * 数据长度
     */
    public int           length    = 0;
    /**
     * 文件flag 存储额外信息
     */
    public int           flag;
    /**
     * 数据时间戳
     */
    public long          timeStamp;
    /**
     * 数据类型 是否为末尾,首尾帧,一般为默认类型
     */
    public FrameType     type      = FrameType.FRAME_TYPE_DEFAULT;
    /**
     * 帧的顺序
     * @deprecated
     */
    @Deprecated public int           index     = -1;

    /**
     * 强制结束标志 支持音频或者视频单独的强制终止
     */
    public boolean forceEnd = false;
    /**
     * 传递类型 针对非音频和视频数据的封装
     * @deprecated
     */
    @Deprecated public TransmitType transmitType = TransmitType.NONE;

    /**
     * createAudioSigalFrame sets this to carry the audio track format in place of a payload; the
     * other factories leave it null.
     */
    public MediaFormat mediaFormat = null;


    public MediaFrame() {
    }

    /**
     * Private; clone() is the public entry point.
     */
    private MediaFrame(MediaFrame mediaFrame) {
        copy(mediaFrame);
    }

    /**
     * Copies bytes into a new direct buffer in native order, then flips it so position is 0 and
     * limit is the byte count. Null bytes give length 0 and no buffer. ptus becomes timeStamp, and
     * frames that are not end frames are typed DEFAULT.
     */
    public static MediaFrame createAudioFrame(byte[] bytes, boolean isEndFrame, long ptus, int flag) {
        MediaFrame mediaData = new MediaFrame();
        mediaData.length = null == bytes ? 0 : bytes.length;
        mediaData.timeStamp = ptus;
        mediaData.mediaType = MediaType.AUDIO;
        if (null != bytes) {
            mediaData.data = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            mediaData.data.put(bytes);
            mediaData.data.flip();
        }
        mediaData.flag = flag;
        if (isEndFrame) {
            mediaData.type = FrameType.FRAME_TYPE_END;
        } else {
            mediaData.type = FrameType.FRAME_TYPE_DEFAULT;
        }
        return mediaData;
    }

    /**
     * 音频轨道的配置初始化
     */
    public static MediaFrame createAudioSigalFrame(MediaFormat mediaFormat) {
        // Carries only the format, with no data and length 0; type SIGNAL marks it as
        // configuration rather than samples.
        MediaFrame frame = new MediaFrame();
        frame.mediaType = MediaType.AUDIO;
        frame.transmitType = TransmitType.AUDIO;
        frame.type = FrameType.FRAME_TYPE_SIGNAL;
        frame.mediaFormat = mediaFormat;
        return frame;
    }

    /**
     * 音频传输空数据
     * */
    public static MediaFrame createAudioTransmitFrame(int size, boolean isEndFrame, long ptus, int flgs) {
        // Has a length but no buffer; a negative size is clamped, so -5 becomes 0.
        MediaFrame frame = new MediaFrame();
        frame.length = size < 0 ? 0 : size;
        frame.timeStamp = ptus;
        frame.mediaType = MediaType.AUDIO;
        frame.flag = flgs;
        frame.transmitType = TransmitType.AUDIO;
        if (isEndFrame) {
            frame.type = FrameType.FRAME_TYPE_END;
        } else {
            frame.type = FrameType.FRAME_TYPE_DEFAULT;
        }
        return frame;
    }

    /**创建强制结束帧 只用于音频和视频的取消*/
    public static MediaFrame createForceEndFrame(MediaType videoType) {
        // forceEnd is what separates this from an ordinary end frame, and the media type says
        // whether audio or video is being stopped.
        MediaFrame frame = new MediaFrame();
        frame.length = 0;
        frame.type = FrameType.FRAME_TYPE_END;
        //只用于强制结束
        frame.forceEnd = true;
        //强制指定结束帧类型
        frame.mediaType = videoType;
        return frame;
    }

    public static MediaFrame createVideoFrame(boolean isEndFrame) {
        // Video frames that are not end frames are typed KEY, not DEFAULT, and carry no data.
        MediaFrame frame = new MediaFrame();
        frame.mediaType = MediaType.VIDEO;
        if (isEndFrame) {
            frame.type = FrameType.FRAME_TYPE_END;
        } else {
            frame.type = FrameType.FRAME_TYPE_KEY;
        }
        return frame;
    }

    public byte[] bytes() {
        return bytes(false);
    }

    /**
     * ByteBuffer.clear resets only position and limit; the contents and the length field are kept.
     */
    public void clearData() {
        if (null != data) {
            data.clear();
        }
    }

    /**
     * Shallow: data becomes the same ByteBuffer object, so reading through one frame moves the
     * position the other frame sees. A null argument leaves this frame unchanged.
     */
    public void copy(MediaFrame other) {
        if (null != other) {
            data = other.data;
            index = other.index;
            length = other.length;
            mediaType = other.mediaType;
            timeStamp = other.timeStamp;
            type = other.type;
            flag = other.flag;
            mediaFormat = other.mediaFormat;
            transmitType = other.transmitType;
            forceEnd = other.forceEnd;
        }
    }

    public static MediaFrame clone(MediaFrame other) {
        return new MediaFrame(other);
    }

    public boolean isAudioFrame() {
        return mediaType == MediaType.AUDIO;
    }

    /**
     * Checks only the buffer, so transmit frames with a positive length still count as empty.
     */
    public boolean isEmptyData() {
        return null == data;
    }

    public boolean isEndFrame() {
        return type == FrameType.FRAME_TYPE_END;
    }

    public boolean isTransmitFrame() {
        return transmitType != TransmitType.NONE;
    }

    public boolean isVideoFrame() {
        return mediaType == MediaType.VIDEO;
    }

    @Override
    public String toString() {
        // forceEnd, mediaFormat and transmitType are not printed.
        final StringBuffer sb = new StringBuffer("MediaFrame{");
        sb.append("data=").append(data);
        sb.append(", mediaType=").append(mediaType);
        sb.append(", length=").append(length);
        sb.append(", flag=").append(flag);
        sb.append(", timeStamp=").append(timeStamp);
        sb.append(", type=").append(type);
        sb.append(", index=").append(index);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A heap buffer returns its whole backing array without copying unless forceCopy is set.
     * Otherwise length bytes are read from the current position, which advances. A frame from
     * createAudioFrame has a direct buffer, so the first call copies and a second call finds
     * nothing remaining and returns null. Null data or a length of 0 also gives null.
     */
    public byte[] bytes(boolean forceCopy) {
        if (null != data && length > 0) {
            if (data.hasArray() && !forceCopy) {
                return data.array();
            } else if (data.hasRemaining()) {
                byte[] bytes = new byte[length];
                data.get(bytes);
                return bytes;
            }
        }
        return null;
    }
}
