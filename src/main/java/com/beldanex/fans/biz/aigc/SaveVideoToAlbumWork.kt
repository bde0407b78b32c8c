/*
 * Stamps a mark bitmap near the video's bottom-right corner, then processes the file and routes
 * the result to SaveVideoToAlbumProcessorCallback with the given actions; setup comes before
 * prepare, which comes before processor.
 */
package com.beldanex.fans.biz.aigc

import android.graphics.Bitmap

import com.alipay.xmedia.base.media.MediaInfo
import com.alipay.xmedia.editor.APMVideoProcessor
import com.beldanex.fans.basic.util.AppContextHolder

fun saveVideoToAlbumWork(
    videoOutputPath : String,
    tempVideoWidth : Int,
    markBitmap : Bitmap,
    tempVideoHeight: Int,
    contentId: String,
    mSuccessAction: () -> Unit,
    mLaunchAction: () -> Unit) {
    val videoProcessor = APMVideoProcessor(AppContextHolder.getContext(), videoOutputPath)
    // Places the mark 12dp from the right and bottom edges, as fractions of the video size.
    val offsetXPixels = (12 * AppContextHolder.getContext().getResources().getDisplayMetrics().density + 0.5).toInt()
    val offsetYPixels = (12 * AppContextHolder.getContext().getResources().getDisplayMetrics().density + 0.5).toInt()
    // The +0.5 rounds to whole pixels: density 3 gives an offset of 36, so a width of 1080 and a
    // mark 200 wide yield 844, and x ≈ 0.78.
    val leftPadding = tempVideoWidth - markBitmap.getWidth() - offsetXPixels
    val bottomPadding = tempVideoHeight - markBitmap.getHeight() - offsetYPixels
    val x = leftPadding.toFloat() / tempVideoWidth
    val y = bottomPadding.toFloat() / tempVideoHeight
    videoProcessor.addMark(x, y, markBitmap)
    val mediaInfo = MediaInfo.parse(2, videoOutputPath)
    // addMusic is called, with an empty path, only when parsing returns null.
    if (mediaInfo == null) {
        videoProcessor.addMusic("", false)
    }
    videoProcessor.prepare()
    videoProcessor.processor(SaveVideoToAlbumProcessorCallback(contentId, mSuccessAction, mLaunchAction))
}
