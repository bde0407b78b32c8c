/*
 * Defines the contract every encoder follows: init with parameters, then alternate sendFrame and
 * receivePacket, reading state() after each call, and finally release. getSurface is only
 * meaningful after init.
 */
package com.alipay.xmedia.encoder;

import android.view.Surface;

import com.alipay.xmedia.base.media.MediaBuffer;

public interface Encoder {
    /**
     * EncoderFactory uses this to pick an implementation; AUTO has no implementation of its own
     * there and yields the hardware encoder.
     */
    enum Type {
        HARDWARE,
        SOFTWARE,
        AUTO,
    }

    /**
     * Init encoder.
     * This method may block several milliseconds if some resources need be prepared.
     */
    boolean init(EncodeParams params);

    /**
     * Get encoder type.
     */
    Type type();

    /**
     * Get the last encoder operation state.
     */
    int state();

    /**
     * Send raw buffer to encoder.
     * This method may block several milliseconds.
     */
    boolean sendFrame(MediaBuffer mediaBuffer);

    /**
     * Receive encoded buffer from encoder.
     * If no encoded buffer received, return empty buffer and {@link #state()} return 1.
     * This method may block several milliseconds.
     */
    MediaBuffer receivePacket();

    /**
     * Get encoder input Surface.
     * Only hardward encoder support this method and be called after {@link #init(EncodeParams)}.
     */
    Surface getSurface();

    /**
     * Release encoder.
     * This method may block several milliseconds.
     */
    void release();
}
