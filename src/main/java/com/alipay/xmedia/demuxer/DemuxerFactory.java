/*
 * Maps a requested Demuxer.Type to an implementation; SOFTWARE yields SWDemuxer, while HARDWARE,
 * AUTO and null all yield HWDemuxer.
 */
package com.alipay.xmedia.demuxer;

import com.alipay.xmedia.demuxer.impl.HWDemuxer;
import com.alipay.xmedia.demuxer.impl.SWDemuxer;

public class DemuxerFactory {

    public static Demuxer create(Demuxer.Type type) {
        if (type == Demuxer.Type.HARDWARE) {
            return new HWDemuxer();
        } else if (type == Demuxer.Type.SOFTWARE) {
            return new SWDemuxer();
        } else {
            return new HWDemuxer();
        }
    }

}
