/*
 * Saves a Glide-loaded bitmap to the album after stamping a watermark on it. A scaled copy of the
 * mark layout goes into the lower-right corner. The stamped bitmap is then uploaded with the
 * content id and copied into the gallery, and the local file is deleted. Work starts on the main
 * thread in the view model's scope, moves to IO for the bitmap, upload and file steps, and returns
 * to main to show the outcome. A failed load or a null bitmap goes to the error toast or the
 * no-image helper, together with the result callback.
 */
package com.beldanex.fans.biz.aigc

import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadOption
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageKtUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.UniqueNameUtil
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

internal class AlbumSaveListener(
    private val activity: FragmentActivity,
    private val result: (Boolean) -> Unit,
    private val viewModel: AIGCViewModel,
    private val markLayout: View,
    private val contentId: String
) : RequestListener<Bitmap> {

    /**
     * Shows the save error toast and reports false. Returning false lets Glide still pass the
     * failure on to the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        ToastUtil2.show(activity, activity.getString(R.string.save_error))
        result.invoke(false)
        return false
    }

    /**
     * Returning true consumes the bitmap, so the target never receives it. The null case returns
     * false and leaves handling to the target.
     */
    override fun onResourceReady(bitmap: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        if (bitmap == null) {
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                saveAlbumFailure(activity, result)
            }
            return false
        }
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            // The mark is sized against the loaded bitmap's dimensions, so it scales with the
            // image.
            val logoBitmap = viewModel.createScaledLayoutBitmap(markLayout, bitmap.width, bitmap.height)
            // The margin is 12dp rounded to pixels. With a 1080px width, a 200px logo and density
            // 3, the margin is (36+0.5).toInt() = 36, so logoX = 1080 - 200 - 36 = 844.
            val logoX = bitmap.width - logoBitmap.width - (12 * AppContextHolder.get().resources.displayMetrics.density + 0.5).toInt()
            val logoY = bitmap.height - logoBitmap.height - (12 * AppContextHolder.get().resources.displayMetrics.density + 0.5).toInt()
            // 资源处理使用IO线程池
            withContext(Dispatchers.IO) {
                // 可见水印
                var start = System.currentTimeMillis()
                val res = ImageUtils.addWatermark(bitmap, logoBitmap, logoX, logoY, 255)
                ImageKtUtils.reportStage(ImageKtUtils.Stage.VISIBLE_WATERMARK, 0, "AIGCViewModel addImageWatermark", System.currentTimeMillis() - start)
                // 图片上传
                val imageInfo = ImageKtUtils.ImageInfo(res!!).apply {
                    setContentId(contentId)
                    setBizTag("chain_myent")
                    setCompress(false)
                    setQuality(APImageUploadOption.QUALITITY.ORIGINAL)
                    path = AppCacheDirs.getCachePath() + UniqueNameUtil.generate() + ".jpg"
                }
                val remotePath = ImageKtUtils.upload(activity, imageInfo)
                // Only a non-empty path returned by the upload is recorded as saved for this
                // content id.
                if (!remotePath.isNullOrEmpty()) {
                    ImageKtUtils.bindContentId(remotePath, contentId)
                }
                // 保存到相册
                start = System.currentTimeMillis()
                // When a path exists, the uploaded file is copied to the gallery. Otherwise the
                // watermarked bitmap is encoded as JPEG to the cache path and copied from there,
                // so the album still gets the image.
                if (!remotePath.isNullOrEmpty()) {
                    FileUtils2.saveFileToGallery(remotePath, "Fans", FileUtils2.fileNameOf(remotePath), "image/*")
                } else if (ImageUtils.saveBitmap(res, imageInfo.path, Bitmap.CompressFormat.JPEG)) {
                    FileUtils2.saveFileToGallery(imageInfo.path, "Fans", FileUtils2.fileNameOf(imageInfo.path), "image/*")
                    FileUtils2.deleteFile(imageInfo.path)
                }
                ImageKtUtils.reportStage(ImageKtUtils.Stage.SAVE_IMAGE, 0, "save to album success", System.currentTimeMillis() - start)
                // 删除缓存
                if (FileUtils2.exists(remotePath)) {
                    if (FileUtils2.deleteFile(remotePath)) {
                        ImageKtUtils.reportStage(ImageKtUtils.Stage.REMOVE_CACHE, 0, "delete cache image success", 0)
                    } else {
                        ImageKtUtils.reportStage(ImageKtUtils.Stage.REMOVE_CACHE, -5, "delete cache image failed", 0)
                    }
                }
                // Switches back to main so showSaveResult runs on the UI thread.
                withContext(Dispatchers.Main) {
                    saveAlbumSuccess(activity, result)
                }
            }
        }
        return true
    }

}

/**
 * Uploads the image for the cloud's hidden watermark and writes the marked image to the info's
 * path, giving that path, or null when no marked image comes back.
 */
private suspend fun ImageKtUtils.upload(activity: FragmentActivity, imageInfo: ImageKtUtils.ImageInfo): String? =
    suspendCancellableCoroutine { continuation ->
        uploadImage(activity, imageInfo) { marked ->
            val saved = marked != null && ImageUtils.saveBitmap(marked, imageInfo.path, Bitmap.CompressFormat.JPEG)
            continuation.resume(if (saved) imageInfo.path else null)
        }
    }
