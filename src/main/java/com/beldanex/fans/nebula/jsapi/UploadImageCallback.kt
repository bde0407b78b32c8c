/*
 * Connects an image uploader's callback to a suspended coroutine. On success, the uploaded file id
 * and url become the resource's assetInfo and the coroutine resumes. On error, it resumes with
 * AssetUtilsException 700. Both paths log an imageUpload trackStage event under impl.id.
 */
package com.beldanex.fans.nebula.jsapi

import com.beldanex.fans.util.UploadCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class UploadImageCallback(
    private val resource: UgcResource,
    private val continuation: Continuation<Unit>,
    private val impl: UgcCastImpl
) : UploadCallback {

    override fun onSuccess(url: String, id: String) {
        val remoteInfo = UgcRemoteAssetInfo()
        remoteInfo.fileId = id
        remoteInfo.fileUrl = url
        remoteInfo.fileType = UgcResourceType.IMAGE.value
        resource.assetInfo = remoteInfo
        AssetUtilsHandler.apply {
            trackStage(
                impl.id,
                "imageUpload",
                mapOf("fileUrl" to resource.assetInfo?.fileUrl, "fileId" to resource.assetInfo?.fileId)
            )
        }
        // Resuming comes last, so the caller already sees assetInfo set when it continues.
        continuation.resume(Unit)
    }

    override fun onError(code: Int, message: String) {
        AssetUtilsHandler.trackStage(
            impl.id,"imageUpload", mapOf(
                "code" to "7",
                "sub_code" to code.toString(),
                "message" to message
            )
        )
        // The fixed code "7" marks the upload stage, and sub_code carries the uploader's own error
        // code.
        continuation.resumeWithException(AssetUtilsException(700, "upload image error: $code, $message"))
    }
}
