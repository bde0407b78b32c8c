/*
 * Reports the download stage of a Glide bitmap load with its elapsed time, then delivers the
 * bitmap, or null on failure, to the result callback.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloudIdAlbumGlideListener(private val startTime: Long, private val activity: ComponentActivity, private val result: (result: Bitmap?) -> Unit) : RequestListener<Bitmap> {
    override fun onResourceReady(bitmap: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.DOWNLOAD_IMAGE, 0, "RPC genAigcMarkImg success", System.currentTimeMillis() - startTime)
        // The callback is launched on the main dispatcher in the activity's lifecycle scope, so it
        // runs on the main thread and is dropped if the activity's lifecycle is destroyed first.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            result(bitmap)
        }
        // Returning true keeps Glide from also passing the bitmap to the target.
        return true
    }

    override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        ImageKtUtils.reportStage(ImageKtUtils.Stage.DOWNLOAD_IMAGE, 8, "RPC genAigcMarkImg success", System.currentTimeMillis() - startTime)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            result(null)
        }
        return false
    }
}
