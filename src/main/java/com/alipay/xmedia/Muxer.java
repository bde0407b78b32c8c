/*
 * Contract for a muxer: it is initialized with MuxParams, tracks are added and each returns its
 * index, packets are written, and release ends its use; Type selects what MuxerFactory builds.
 */
package com.alipay.xmedia;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaTrack;

/**
 * 作用：XMedia混合器,包含硬件混合器和软件混合器。
 */
public interface Muxer {
    enum Type {
        HARDWARE, SOFTWARE, AUTO
    }

    /**
     * 添加track
     *
     * @param track
     * @return track索引
     */
    public int addTrack(MediaTrack track);

    public boolean init(MuxParams params);

    public void release();

    public int state();

    public Type type();

    /**
     * 写入数据包
     *
     * @param buffer
     * @return 成功返回true，失败返回false。
     */
    public boolean writePacket(MediaBuffer buffer);
}
