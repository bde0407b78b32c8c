/*
 * Base of the tasks a URLSession hands out: the session it belongs to, its state, progress and
 * the error of a failed run.
 */
package com.beldanex.fans.remas.internal.task

import com.beldanex.fans.remas.URLSession
import download.DownloadProgress

abstract class URLSessionTask<T> {
    enum class State { IDLE, RUNNING, SUCCEEDED, FAILED, CANCELLED }

    @Volatile
    var state: State = State.IDLE
        protected set

    val progress = DownloadProgress()

    private var urlSession: URLSession? = null
    private var errorCode = 0
    private var errorMessage = ""

    fun setSession(session: URLSession?) {
        urlSession = session
    }

    fun getSession(): URLSession? = urlSession

    fun getErrorCode(): Int = errorCode

    fun getErrorMessage(): String = errorMessage

    protected fun setError(code: Int, message: String) {
        errorCode = code
        errorMessage = message
    }

    abstract fun getKey(): String

    abstract fun start()

    abstract fun cancel()
}
