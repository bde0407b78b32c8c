/*
 * Told when an encoder has written its last frame and closed its output.
 */
package com.beldanex.fans.biz.video.media.encoder

interface EncoderStateListener {
    fun onFinished(encoder: BaseEncoder)
}
