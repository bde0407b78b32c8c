/*
 * Saves the image's bitmap as a JPEG, uploads it, asks for a marked image URL for the returned
 * transaction id, then downloads that image and writes it over the same file. It returns the file
 * path, or null as soon as the save, the upload, the URL request, the download or the final save fails.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.util.UniqueNameUtil

suspend fun addImageHiddenWatermarkResult(imageInfo: ImageKtUtils.ImageInfo, activity: ComponentActivity): String? {
    val savePath: String = imageInfo.path
    // 未指定保存路径时，使用缓存目录下的唯一文件名
    val localPath: String =
        if (savePath.isBlank()) AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".jpg" else savePath
    // The path is written back into imageInfo so that the first save, the upload and the final
    // overwrite all use the same file.
    imageInfo.path = localPath
    val saveFile: Boolean =
        ImageUtils.saveBitmap(imageInfo.bitmap, imageInfo.path, Bitmap.CompressFormat.JPEG)
    if (!saveFile) {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.SAVE_IMAGE, 512, "save cache image failed", 0)
        return null
    }
    val transactionId: String? = ImageKtUtils.uploadImage(imageInfo)
    if (transactionId.isNullOrEmpty()) {
        return null
    }
    val imageUrl: String? = ImageKtUtils.requestMarkedImageUrl(imageInfo, transactionId)
    if (imageUrl.isNullOrEmpty()) {
        return null
    }
    val image: Bitmap? = ImageKtUtils.downloadBitmap(activity, imageUrl);
    if (image == null || !ImageUtils.saveBitmap(image, imageInfo.path, Bitmap.CompressFormat.JPEG)) {
        return null
    }
    return imageInfo.path
}
