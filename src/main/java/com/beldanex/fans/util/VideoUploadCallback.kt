/*
 * Outcome of a MediaUploader video upload: the video and its cover frame, each as (url, file id),
 * with the time the upload took in milliseconds; or an error code and message.
 */
package com.beldanex.fans.util

interface VideoUploadCallback {
    fun onUploadSuccess(video: Pair<String, String>, coverImage: Pair<String, String>, time: Long)

    fun onError(code: Int, message: String)
}
