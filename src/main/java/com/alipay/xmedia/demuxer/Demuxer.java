/*
 * Contract for splitting a media source into packets: init with DemuxParams, inspect tracks keyed
 * by int through getTrackInfo, pull packets with readPacket, reposition with seek and release when
 * done.
 */
package com.alipay.xmedia.demuxer;

import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaBuffer;
import com.alipay.xmedia.base.media.MediaTrack;

public interface Demuxer {

    public static enum Type {
        HARDWARE,
        SOFTWARE,
        AUTO,
    }

    SparseArray<MediaTrack>     getTrackInfo();

    boolean                     init(DemuxParams params);

    MediaBuffer                 readPacket();

    void                        release();

    boolean                     seek(long offset);

    int                         state();

    Type                        type();
}
