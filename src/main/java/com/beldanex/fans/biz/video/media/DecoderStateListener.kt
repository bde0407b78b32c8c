/*
 * Told of each frame a decoder outputs (with its presentation time in microseconds) and of the end
 * of decoding.
 */
package com.beldanex.fans.biz.video.media

interface DecoderStateListener {
    fun decodeOneFrame(decoder: BaseDecoder?, frame: DecodedFrame, timestamp: Long?) {
    }

    fun decoderFinish(decoder: BaseDecoder?) {
    }
}
