package com.beldanex.fans.biz.uxr

import com.beldanex.fans.nebula.H5AppCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Turns an H5 app update into a coroutine result: it resumes on success and fails with a
 * fixed-message exception on error.
 */
class H5AppUpdateCallback(private val continuation: Continuation<Unit>) : H5AppCallback {

    override fun onError(error: String) {
        continuation.resumeWithException(Exception("更新H5应用失败"))
    }

    override fun onSuccess() {
        continuation.resume(Unit)
    }
}
