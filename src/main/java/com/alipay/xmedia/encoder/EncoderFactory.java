/*
 * Maps an Encoder.Type to a new, uninitialized encoder. AUTO and null both fall through to
 * HWEncoder, and the caller must still call init.
 */
package com.alipay.xmedia.encoder;

import com.alipay.xmedia.encoder.impl.HWEncoder;
import com.alipay.xmedia.encoder.impl.SWEncoder;

public class EncoderFactory {
    public static Encoder create(Encoder.Type type) {
        if (type == Encoder.Type.HARDWARE) {
            return new HWEncoder();
        } else if (type == Encoder.Type.SOFTWARE) {
            return new SWEncoder();
        }

        // Default create hardware encoder.
        return new HWEncoder();
    }
}
