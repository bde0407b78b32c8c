/*
 * An encoder fed frame by frame: encodeOneFrame for each rendered frame, endOfStream after the
 * last one; run drains the output until the end and then tells the listener.
 */
package com.beldanex.fans.biz.video.media.encoder

import com.beldanex.fans.biz.video.media.DecodedFrame

abstract class BaseEncoder {
    protected var listener: EncoderStateListener? = null

    fun setStateListener(listener: EncoderStateListener?) {
        this.listener = listener
    }

    abstract fun encodeOneFrame(frame: DecodedFrame)

    abstract fun endOfStream()

    abstract fun run()
}
