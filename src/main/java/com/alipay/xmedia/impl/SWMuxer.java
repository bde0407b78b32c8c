/*
 * Implements Muxer with fixed results. init and writePacket always return false, addTrack returns
 * 0, state stays 0, release does nothing, and type reports SOFTWARE.
 */
package com.alipay.xmedia.impl;

import com.alipay.xmedia.MuxParams;
import com.alipay.xmedia.Muxer;
import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaTrack;

public class SWMuxer implements Muxer {

    @Override
    public int addTrack(MediaTrack track) {
        return 0;
    }

    @Override
    public boolean init(MuxParams params) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public int state() {
        return 0;
    }

    @Override
    public Type type() {
        return Type.SOFTWARE;
    }

    @Override
    public boolean writePacket(MediaBuffer mediaBuffer) {
        return false;
    }
}
