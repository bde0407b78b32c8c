/*
 * Outcome of MediaProcess.processVideo, delivered on the main thread: the output path with its
 * measured info, or the error text.
 */
package com.beldanex.fans.codec

interface ProcessCallback {
    fun onSuccess(path: String, videoInfo: VideoInfo2)

    fun onError(error: String)
}
