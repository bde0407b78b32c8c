/*
 * Turns the video processor's outcome into plain actions: success hands the output path to
 * ImageKtUtils.recordContent and FileUtils2.insertVideo before calling success, while failure
 * calls fail and drops err and msg.
 */
package com.beldanex.fans.biz.aigc

import com.alipay.xmedia.editor.APMVideoProcessor
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageKtUtils

class SaveVideoToAlbumProcessorCallback(
    val contentId: String?,
    val success: () -> Unit,
    val fail: () -> Unit
) : APMVideoProcessor.Callback {

    override fun onProgress(progress: Int) {
    }

    override fun onFail(err: Int, msg: String?) {
        fail.invoke()
    }

    override fun onSuccess(outputPath: String) {
        ImageKtUtils.bindContentId(outputPath, contentId)
        FileUtils2.insertVideo(outputPath, "Fans", FileUtils2.fileNameOf(outputPath), "video/*")
        success.invoke()
    }
}
