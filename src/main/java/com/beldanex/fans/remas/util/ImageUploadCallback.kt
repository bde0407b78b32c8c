/*
 * Upload callback for the album flow: both outcomes report the upload stage with the time elapsed
 * since startTime, then an error passes null to the callback and a success hands the cloud id
 * onward.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import com.beldanex.fans.util.UploadCallback

/**
 * 上传图片的回调：成功后按云端 id 继续处理并回传位图，失败时回传 null
 */
class ImageUploadCallback(private val startTime: Long, private val activity: ComponentActivity, private val imageInfo: ImageKtUtils.ImageInfo, private val callback: (result: Bitmap?) -> Unit) : UploadCallback {
    override fun onError(code: Int, message: String) {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.UPLOAD_IMAGE, code, message, System.currentTimeMillis() - startTime)
        callback(null)
    }

    override fun onSuccess(url: String, id: String) {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.UPLOAD_IMAGE, 0, "upload image success", System.currentTimeMillis() - startTime)
        // The callback is passed on unchanged, so save2AlbumFromCloudId is what finally delivers
        // the bitmap.
        ImageKtUtils.save2AlbumFromCloudId(id, activity, imageInfo, callback)
    }
}
