/*
 * Image helpers of the app's pages. loadImage fetches an image file through Glide (from its cache
 * when it has one) and answers the multimedia callback: onSucc with the image's bytes in
 * imageData, or onError when there is no URL or the image cannot be fetched or read.
 * saveImage2Album saves an image given as a link or as base64 data to the photo album, answering
 * on the main thread whether it was saved.
 */
package com.beldanex.fans.basic.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.IOException
import java.net.URL

object ImageUtils {

    fun interface Callback {
        fun onResult(isSuccess: Boolean)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * data is a link to download, or with isBase64 a bare base64 payload or a "data:image/...;base64,"
     * URL. Empty data or an image that cannot be read answers false.
     */
    fun saveImage2Album(context: Context, data: String?, isBase64: Boolean, callback: Callback?) {
        if (data.isNullOrEmpty()) {
            mainHandler.post { callback?.onResult(false) }
            return
        }
        if (isBase64) {
            val payload = if (data.startsWith("data:") && data.contains(",")) data.substringAfter(',') else data
            val bitmap = runCatching {
                val bytes = Base64.decode(payload, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }.getOrNull()
            val saved = SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG)
            mainHandler.post { callback?.onResult(saved) }
            return
        }
        val appContext = context.applicationContext
        mainHandler.post {
            Glide.with(appContext).asBitmap().load(data).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onResult(SaveAlbumUtils.save2Album(appContext, resource, Bitmap.CompressFormat.JPEG))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onResult(false)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }


    /** Fetches the GIF at url and adds its bytes to the album as image/gif, answering on the main thread. */
    fun saveGif2Album(url: String, callback: Callback?) {
        Thread {
            var uri: Uri? = null
            val saved = try {
                val resolver = AppContextHolder.getContext().contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "Fans" + System.currentTimeMillis() + ".gif")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
                }
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                val out = uri?.let { resolver.openOutputStream(it) }
                out?.use { URL(url).openStream().use { input -> input.copyTo(it) } }
                out != null
            } catch (e: Exception) {
                false
            }
            // A failed save leaves no empty entry in the album.
            if (!saved) uri?.let { AppContextHolder.getContext().contentResolver.delete(it, null, null) }
            mainHandler.post { callback?.onResult(saved) }
        }.start()
    }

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
