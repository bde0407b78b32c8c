/*
 * Saving a watermarked image: the image and how it is to be stored (ImageInfo), its upload for
 * the cloud's hidden watermark, and the report of each stage (its code, message and time taken)
 * to the mPaaS logger.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.annotation.WorkerThread
import androidx.lifecycle.lifecycleScope
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ImageKtUtils {

    enum class Stage {
        VISIBLE_WATERMARK,
        UPLOAD_IMAGE,
        DOWNLOAD_IMAGE,
        SAVE_IMAGE,
        REMOVE_CACHE
    }

    /**
     * The image to save, with the content it belongs to, the business tag and quality of its
     * upload, and the local file it is written to.
     */
    class ImageInfo(val bitmap: Bitmap) {
        var path: String = ""
        private var contentId: String = ""
        private var bizTag: String = ""
        private var compress: Boolean = true
        private var quality: APImageUploadOption.QUALITITY = APImageUploadOption.QUALITITY.DEFAULT

        fun setContentId(contentId: String) {
            this.contentId = contentId
        }

        fun getContentId(): String = contentId

        fun setBizTag(bizTag: String) {
            this.bizTag = bizTag
        }

        fun getBizTag(): String = bizTag

        fun setCompress(compress: Boolean) {
            this.compress = compress
        }

        fun isCompress(): Boolean = compress

        fun setQuality(quality: APImageUploadOption.QUALITITY) {
            this.quality = quality
        }

        fun getQuality(): APImageUploadOption.QUALITITY = quality
    }

    /** code 0 is success; cost is in milliseconds. */
    @JvmStatic
    fun reportStage(stage: Stage, code: Int, message: String?, cost: Long) {
        MPLogger.event("image_watermark_stage", mapOf(
            "stage" to stage.name,
            "code" to code.toString(),
            "message" to (message ?: ""),
            "cost" to cost.toString()
        ))
    }

    /**
     * Uploads the image so that the cloud adds its hidden watermark, and hands the marked image
     * to result on the main thread, or null when it cannot be had; the caller then keeps its own
     * bitmap. No image upload service is part of this build, so the upload stage is reported as
     * failed and result gets null.
     */
    @JvmStatic
    fun uploadImage(activity: ComponentActivity, imageInfo: ImageInfo, result: (Bitmap?) -> Unit) {
        reportStage(Stage.UPLOAD_IMAGE, -1, "image upload unavailable: ${imageInfo.getBizTag()}", 0)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            result(null)
        }
    }

    private const val CONTENT_ID_TAG = "contentId"

    /**
     * A saved AIGC video is bound to the content it was generated for: the content id goes into
     * the file's XMP metadata. An empty content id binds nothing.
     */
    @JvmStatic
    @WorkerThread
    fun bindContentId(path: String, contentId: String?) {
        if (contentId.isNullOrEmpty()) return
        MediaMetaDataUtils.writeVideoXmp(path, CONTENT_ID_TAG, contentId)
    }
}
