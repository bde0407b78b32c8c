/*
 * Outcome of one MediaUploader file upload: the file's url and cloud file id, or an error code and
 * message.
 */
package com.beldanex.fans.util

interface UploadCallback {
    fun onSuccess(url: String, id: String)

    fun onError(code: Int, message: String)
}
