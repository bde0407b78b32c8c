/*
 * Callbacks of the cache operations: the result of one removal or expiry, and the end of a batch.
 */
package com.jaltenia.remas.task

fun interface TaskListener {
    fun onResult(success: Boolean)
}

fun interface BatchTaskListener {
    fun onComplete(success: Boolean)
}
