/*
 * What a download or a cache hit hands back: the cached file's path and size, its eTag and
 * creation time when asked for, and the file's bytes when the memory cache decoded them.
 */
package com.jaltenia.remas.meta

class DownloadResult(val request: Request2) {
    var path: String = ""
    var size: Long = 0
    var isFinished = false
    var eTag: String? = null
    var createdAt: Long? = null
    var data: ByteArray? = null
}
