/*
 * Contract for a packet-in, frame-out decoder: init with DecodeParams, feed packets through
 * sendPacket, drain frames through receiveFrame, then flush or release.
 */
package com.alipay.xmedia.decoder;

import com.alipay.xmedia.base.media.MediaBuffer;

public interface Decoder {

    public static enum Type {
        HARDWARE,
        SOFTWARE,
        AUTO,
    }

    boolean         flush();

    boolean         init(DecodeParams params);

    MediaBuffer     receiveFrame();

    void            release();

    boolean         sendPacket(MediaBuffer packet);

    int             state();

    Type            type();
}
