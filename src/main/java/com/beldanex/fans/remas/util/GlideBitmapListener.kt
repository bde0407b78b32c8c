/*
 * Adapts a Glide bitmap request to a suspended coroutine: when the load finishes, it reports the
 * download stage with the time since startTime and resumes the continuation with the bitmap, or
 * with null on failure.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class GlideBitmapListener(
    private val startTime: Long,
    private val continuation: CancellableContinuation<Bitmap?>
) : RequestListener<Bitmap> {
    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.DOWNLOAD_IMAGE, 0, "RPC genAigcMarkImg success", System.currentTimeMillis() - startTime)
        continuation.resume(resource)
        // Returning true tells Glide the result was handled, so the target is not given the
        // resource.
        return true
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.DOWNLOAD_IMAGE, 8, "RPC genAigcMarkImg success", System.currentTimeMillis() - startTime)
        continuation.resume(null)
        // Returning false lets Glide still notify the target of the failure.
        return false
    }
}
