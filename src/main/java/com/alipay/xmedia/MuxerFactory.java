/*
 * Maps a Muxer.Type to an implementation: SOFTWARE gives SWMuxer, while HARDWARE, AUTO and null
 * all give HWMuxer.
 */
package com.alipay.xmedia;

import com.alipay.xmedia.impl.HWMuxer;
import com.alipay.xmedia.impl.SWMuxer;

public class MuxerFactory {
    public static Muxer create(Muxer.Type type){
        if(type == Muxer.Type.HARDWARE){
            return new HWMuxer();
        }else if(type == Muxer.Type.SOFTWARE){
            return new SWMuxer();
        }else {
            return new HWMuxer();
        }
    }
}
