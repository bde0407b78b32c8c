/*
 * Decoder whose every operation reports nothing: init, flush and sendPacket return false,
 * receiveFrame returns null, release does nothing, and state stays 0, so callers see it as never
 * initialized; only type() identifies it as SOFTWARE.
 */
package com.alipay.xmedia.decoder.impl;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.decoder.DecodeParams;
import com.alipay.xmedia.decoder.Decoder;

public class SWDeocder implements Decoder {

    @Override
    public boolean flush() {
        return false;
    }

    @Override
    public boolean init(DecodeParams params) {
        return false;
    }

    @Override
    public MediaBuffer receiveFrame() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean sendPacket(MediaBuffer packet) {
        return false;
    }

    @Override
    public int state() {
        return 0;
    }

    @Override
    public Type type() {
        return Type.SOFTWARE;
    }

}
