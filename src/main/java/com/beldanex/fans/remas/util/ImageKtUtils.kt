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
import com.beldanex.fans.biz.aigc.AIGCGenMarkImgRequest
import com.beldanex.fans.biz.aigc.IAIGCImageService
import com.beldanex.fans.util.MediaUploader
import com.bumptech.glide.Glide
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mgs.adapter.api.MPRpc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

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
     * bitmap. The bitmap is first written to the image's path, which is the file uploaded.
     */
    @JvmStatic
    fun uploadImage(activity: ComponentActivity, imageInfo: ImageInfo, result: (Bitmap?) -> Unit) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            if (!addImageHiddenWatermarkSaveResult(imageInfo)) {
                reportStage(Stage.SAVE_IMAGE, 512, "save cache image failed", 0)
                withContext(Dispatchers.Main) { result(null) }
                return@launch
            }
            MediaUploader.upload(imageInfo.path, ImageUploadCallback(System.currentTimeMillis(), activity, imageInfo, result))
        }
    }

    /** Uploads the image's file and gives its cloud id, or null when the upload failed. */
    suspend fun uploadImage(imageInfo: ImageInfo): String? {
        val startTime = System.currentTimeMillis()
        return suspendCancellableCoroutine { continuation ->
            MediaUploader.upload(imageInfo.path, ImageUploadUrlCallback(startTime, continuation))
        }
    }

    /**
     * Asks the server to mark the uploaded image (its cloud id) of the image's content, and gives
     * the marked image's URL, or null when the request failed.
     */
    suspend fun requestMarkedImageUrl(imageInfo: ImageInfo, fileId: String): String? = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        val request = AIGCGenMarkImgRequest().apply {
            contentId = imageInfo.getContentId()
            finalImageFileId = fileId
        }
        val response = runCatching { MPRpc.getRpcProxy(IAIGCImageService::class.java).genAigcMarkImg(request) }
        val url = response.getOrNull()?.markImageUrl
        if (url.isNullOrEmpty()) {
            reportStage(Stage.DOWNLOAD_IMAGE, -1, "RPC genAigcMarkImg failed: ${response.exceptionOrNull()?.message}", System.currentTimeMillis() - startTime)
        }
        url
    }

    /** Loads the image at url as a bitmap, or null when it cannot be loaded. */
    suspend fun downloadBitmap(activity: ComponentActivity, url: String): Bitmap? {
        val startTime = System.currentTimeMillis()
        return suspendCancellableCoroutine { continuation ->
            Glide.with(activity).asBitmap().load(url).listener(GlideBitmapListener(startTime, continuation)).submit()
        }
    }

    /**
     * The uploaded image (cloud id) comes back marked: the marked image is loaded and handed to
     * result on the main thread, or null when the server gives no marked image.
     */
    @JvmStatic
    fun save2AlbumFromCloudId(cloudId: String, activity: ComponentActivity, imageInfo: ImageInfo, result: (Bitmap?) -> Unit) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val url = requestMarkedImageUrl(imageInfo, cloudId)
            if (url.isNullOrEmpty()) {
                save2AlbumFromCloudIdNullResult(result)
                return@launch
            }
            Glide.with(activity).asBitmap().load(url)
                .listener(CloudIdAlbumGlideListener(System.currentTimeMillis(), activity, result)).submit()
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
