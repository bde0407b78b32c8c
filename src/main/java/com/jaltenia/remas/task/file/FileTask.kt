/*
 * A downloaded file on its way into the cache: its MD5, size and eTag, and transfer, which moves it
 * to its cache path (stopping when the caller is cancelled) and then calls notify.
 */
package com.jaltenia.remas.task.file

interface FileTask {
    val path: String
    val size: Long
    val eTag: String?

    fun digest(): String

    fun transfer(isCancelledProvider: () -> Boolean, notify: () -> Unit)

    fun delete()

    fun close()
}
