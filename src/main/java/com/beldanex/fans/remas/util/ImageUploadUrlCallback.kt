/*
 * Resumes a suspended upload with its outcome: after reporting the upload stage with the time
 * elapsed since startTime, it resumes the continuation with the cloud id on success, or with null
 * on error, so the caller gets a nullable id.
 */
package com.beldanex.fans.remas.util

import com.beldanex.fans.util.UploadCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 上传图片的回调：成功时通过 continuation 返回云端 id，失败时返回 null。
 */
class ImageUploadUrlCallback(
    private val startTime: Long,
    private val continuation: CancellableContinuation<String?>
) : UploadCallback {
    override fun onError(code: Int, message: String) {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.UPLOAD_IMAGE, code, message, System.currentTimeMillis() - startTime)
        continuation.resume(null)
    }

    override fun onSuccess(url: String, id: String) {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.UPLOAD_IMAGE, 0, "upload image success", System.currentTimeMillis() - startTime)
        continuation.resume(id)
    }
}
