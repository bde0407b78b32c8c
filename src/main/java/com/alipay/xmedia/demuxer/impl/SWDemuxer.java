/*
 * Reports the software demuxer type while every operation is inert: init and seek always return
 * false, readPacket and getTrackInfo return null, and state stays 0, so callers always see it as
 * not ready.
 */
package com.alipay.xmedia.demuxer.impl;

import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaTrack;
import com.alipay.xmedia.demuxer.DemuxParams;
import com.alipay.xmedia.demuxer.Demuxer;

public class SWDemuxer implements Demuxer {

    @Override
    public Type type() {
        return Type.SOFTWARE;
    }

    @Override
    public boolean init(DemuxParams params) {
        return false;
    }

    @Override
    public MediaBuffer readPacket() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public int state() {
        return 0;
    }

    @Override
    public boolean seek(long ts) {
        return false;
    }

    @Override
    public SparseArray<MediaTrack> getTrackInfo() {
        return null;
    }
}
