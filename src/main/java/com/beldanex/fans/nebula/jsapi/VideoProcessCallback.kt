/*
 * Bridges a video-processing callback to a suspended coroutine. On success it stores the output
 * path as the resource's processedUrl, which generateVideo then prefers, and resumes normally.
 */
package com.beldanex.fans.nebula.jsapi

import com.beldanex.fans.codec.ProcessCallback
import com.beldanex.fans.codec.VideoInfo2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class VideoProcessCallback(
    private val resource: UgcResource,
    private val continuation: Continuation<Unit>,
    private val impl: UgcCastImpl
) : ProcessCallback {

    override fun onSuccess(path: String, videoInfo: VideoInfo2) {
        resource.processedUrl = path
        continuation.resume(Unit)
    }

    /**
     * Errors are tracked under code 4 and then rethrown into the coroutine as an
     * AssetUtilsException with status 500.
     */
    override fun onError(error: String) {
        AssetUtilsHandler.trackStage(
            impl.id,
            "processVideo",
            mapOf(
                "code" to "4",
                "message" to error
            )
        )
        continuation.resumeWithException(
            AssetUtilsException(500, "视频处理失败: $error")
        )
    }
}
