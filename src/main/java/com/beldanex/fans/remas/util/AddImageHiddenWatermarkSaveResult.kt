/*
 * Writes the image's bitmap as a JPEG to its current path and returns whether the save succeeded.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap

// 将图片以 JPEG 格式保存到其路径
suspend fun addImageHiddenWatermarkSaveResult(imageInfo: ImageKtUtils.ImageInfo): Boolean {
    return ImageUtils.saveBitmap(imageInfo.bitmap, imageInfo.path, Bitmap.CompressFormat.JPEG)
}
