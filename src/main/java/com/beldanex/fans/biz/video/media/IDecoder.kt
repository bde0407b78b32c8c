/*
 * A decoder that runs on the caller's thread: goOn lets it proceed, run decodes until the end of
 * the stream or stop, and duration is the track's length in milliseconds.
 */
package com.beldanex.fans.biz.video.media

interface IDecoder {
    val duration: Long

    fun setStateListener(listener: DecoderStateListener?)

    fun goOn()

    fun run()

    fun stop()

    /**
     * Frames are output as fast as they decode instead of at their presentation times.
     */
    fun withoutSync(): IDecoder
}
