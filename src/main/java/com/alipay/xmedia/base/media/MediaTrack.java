/*
 * Pairs a track type code from MediaType with the MediaFormat that describes that track.
 */
package com.alipay.xmedia.base.media;

import android.media.MediaFormat;

public class MediaTrack {

    public int         type;
    public MediaFormat format;

    public MediaTrack(int type, MediaFormat format) {
        this.type = type;
        this.format = format;
    }
}
