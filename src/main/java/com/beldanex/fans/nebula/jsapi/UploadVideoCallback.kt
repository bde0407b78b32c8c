/*
 * Connects a video uploader's callback to a suspended coroutine. On success, it builds the
 * resource's assetInfo from the uploaded video and cover pairs, where first is the url and second
 * is the file id, and then resumes. On error, it logs a trackStage event and resumes with
 * AssetUtilsException 700.
 */
package com.beldanex.fans.nebula.jsapi

import com.beldanex.fans.process.VideoProcessBuilder
import com.beldanex.fans.util.VideoUploadCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class UploadVideoCallback(
    private val resource: UgcResource, private val impl: UgcCastImpl,
    private val continuation: Continuation<Unit>, private val localPath: String
) : VideoUploadCallback {
    override fun onUploadSuccess(video: Pair<String, String>, coverImage: Pair<String, String>, time: Long) {
        val remoteInfo = UgcRemoteAssetInfo()
        remoteInfo.fileId = video.second // 视频fileId
        // An empty remote url falls back to the local file path.
        remoteInfo.fileUrl = video.first.takeIf { !it.isNullOrEmpty() } ?: localPath // 视频地址
        remoteInfo.coverUrl = coverImage.first // 封面地址
        remoteInfo.coverFileId = coverImage.second // 封面fileId
        remoteInfo.fileType =  UgcResourceType.VIDEO.value
        // The duration is read from the local file. Any failure while reading it leaves time at 0.
        remoteInfo.time = kotlin.runCatching {
            VideoProcessBuilder(localPath).mediaInfo().duration()
        }.getOrDefault(0L)
        resource.assetInfo = remoteInfo
        AssetUtilsHandler.trackStage(impl.id,"videoUpload", mapOf("fileUrl" to resource.assetInfo?.fileUrl))
        continuation.resume(Unit)
    }

    override fun onError(code: Int, message: String) {
        AssetUtilsHandler.trackStage(
            impl.id,
            "videoUpload", mapOf(
                "code" to "7",
                "sub_code" to code.toString(),
                "message" to message
            )
        )
        // The stage code "7" is fixed, and the uploader's own code appears in both sub_code and
        // the message.
        continuation.resumeWithException(AssetUtilsException(700, "upload video error: $code. $message"))
    }

}
