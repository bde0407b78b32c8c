/*
 * Image helpers of the app's pages. loadImage fetches an image file through Glide (from its cache
 * when it has one) and answers the multimedia callback: onSucc with the image's bytes in
 * imageData, or onError when there is no URL or the image cannot be fetched or read.
 */
package com.beldanex.fans.basic.util

import android.graphics.drawable.Drawable
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.IOException

object ImageUtils {

    /**
     * Must be called on the main thread; the callback is answered there too.
     */
    fun loadImage(url: String?, callback: APImageDownLoadCallback?) {
        val rsp = APImageDownloadRsp()
        rsp.source = url
        if (url.isNullOrEmpty()) {
            callback?.onError(rsp, IOException("image url is empty"))
            return
        }
        Glide.with(AppContextHolder.getContext()).asFile().load(url).into(object : CustomTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                try {
                    rsp.imageData = resource.readBytes()
                } catch (e: IOException) {
                    callback?.onError(rsp, e)
                    return
                }
                callback?.onSucc(rsp)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onError(rsp, IOException("image download failed: $url"))
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}
