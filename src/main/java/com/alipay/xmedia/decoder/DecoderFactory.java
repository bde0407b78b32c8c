/*
 * Maps a requested Decoder.Type to an implementation; SOFTWARE yields SWDeocder, while HARDWARE,
 * AUTO and null all yield HWDecoder.
 */
package com.alipay.xmedia.decoder;

import com.alipay.xmedia.decoder.impl.HWDecoder;
import com.alipay.xmedia.decoder.impl.SWDeocder;

public class DecoderFactory {

    public static Decoder create(Decoder.Type type) {
        if (type == Decoder.Type.HARDWARE) {
            return new HWDecoder();
        } else if (type == Decoder.Type.SOFTWARE) {
            return new SWDeocder();
        } else {
            return new HWDecoder();
        }
    }

}
