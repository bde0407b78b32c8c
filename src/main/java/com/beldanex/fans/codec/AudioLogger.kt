/*
 * Log and track helpers shared by the video re-encode pipeline: messages go to the trace logger
 * under one tag, and findTrack picks the first audio or video track of an extractor.
 */
package com.beldanex.fans.codec

import android.media.MediaExtractor
import android.media.MediaFormat
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError

object AudioLogger {
    private const val TAG = "MediaProcess"

    fun log(message: String) {
        logDebug(TAG, message)
    }

    fun debug(message: String) {
        logDebug(TAG, message)
    }

    fun info(message: String) {
        logDebug(TAG, message)
    }

    fun logError(message: String) {
        logError(TAG, message)
    }

    /**
     * Index of the first track whose mime starts with "audio/" (audio true) or "video/", or -1
     * when the file has none.
     */
    fun findTrack(extractor: MediaExtractor, audio: Boolean): Int {
        val prefix = if (audio) "audio/" else "video/"
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith(prefix)) {
                return i
            }
        }
        return -1
    }

    fun findTrackIndex(extractor: MediaExtractor, audio: Boolean): Int = findTrack(extractor, audio)
}
