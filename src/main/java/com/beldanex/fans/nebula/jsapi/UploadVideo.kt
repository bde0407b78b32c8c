/*
 * Uploads a resource's processed video and suspends until UploadVideoCallback resumes it.
 */
package com.beldanex.fans.nebula.jsapi

import com.beldanex.fans.util.MediaUploader
import com.beldanex.fans.util.trackEvent
import java.io.File
import kotlin.coroutines.suspendCoroutine

/**
 * 上传视频
 */
internal suspend fun UgcCastImpl.uploadVideoJob(resource: UgcResource) = suspendCoroutine<Unit> {
    // processedUrl must already be set by an earlier step.
    val temUrl = resource.processedUrl!!
    val coverTime = resource.coverTime
    // The file size is logged in megabytes, so 5,242,880 bytes is logged as 5.0.
    AssetUtilsHandler.trackStage(this.id, "videoUpload")
    "asset_utils".trackEvent(
        mapOf(
            "stage" to "videoUploadSize",
            "size" to "${File(temUrl).length() / 1024f / 1024f}"
        )
    )
    // upload
    MediaUploader.uploadVideo(temUrl, coverTime, UploadVideoCallback(resource, this, it, temUrl));
}
