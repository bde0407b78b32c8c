/*
 * Bitmap helpers on Android's graphics APIs: load and measure image files, draw a view into a
 * bitmap, draw a watermark onto a copy of an image, and write a bitmap (whole or a cropped part) to
 * a file in a given format and quality.
 */
package com.beldanex.fans.remas.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.SaveAlbumUtils
import java.io.File
import java.io.FileOutputStream
import java.net.URL

object ImageUtils {

    /** Hears whether an album save worked, on the main thread. */
    fun interface Callback {
        fun onResult(isSuccess: Boolean)
    }

    /**
     * Saves an image as a new album picture, off the caller's thread: data is a URL (fetched) or,
     * when isBase64, Base64 text (a "data:...;base64," head is dropped).
     */
    @JvmStatic
    fun saveImage2Album(context: Context, data: String, isBase64: Boolean, callback: Callback?) {
        ThreadUtils.executor.submit {
            val saved = try {
                val bitmap = if (isBase64) {
                    val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                } else {
                    URL(data).openStream().use { BitmapFactory.decodeStream(it) }
                }
                SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.JPEG)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            ThreadUtils.getMainHandler().post { callback?.onResult(saved) }
        }
    }

    /** Fetches the GIF at url and adds its bytes to the album as image/gif, off the caller's thread. */
    @JvmStatic
    fun saveGif2Album(url: String, callback: Callback?) {
        ThreadUtils.executor.submit {
            val saved = try {
                val resolver = AppContextHolder.getContext().contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "Fans" + System.currentTimeMillis() + ".gif")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
                }
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                val out = uri?.let { resolver.openOutputStream(it) }
                out?.use { URL(url).openStream().use { input -> input.copyTo(it) } }
                out != null
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            ThreadUtils.getMainHandler().post { callback?.onResult(saved) }
        }
    }

    /**
     * Null when the path is empty or the file is not a decodable image.
     */
    @JvmStatic
    fun loadBitmap(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return BitmapFactory.decodeFile(path)
    }

    /**
     * Width and height of the image file, read from its header; 0 and 0 when it is not an image.
     */
    @JvmStatic
    fun getSize(path: String?): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }

    /**
     * Draws the view, at its laid-out size, into a new ARGB bitmap.
     */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * A mutable copy of src with watermark drawn at (x, y) with the given alpha (0-255); null when
     * either bitmap is missing.
     */
    @JvmStatic
    fun addWatermark(src: Bitmap?, watermark: Bitmap?, x: Int, y: Int, alpha: Int): Bitmap? {
        if (src == null || watermark == null) return null
        val result = src.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.alpha = alpha }
        Canvas(result).drawBitmap(watermark, x.toFloat(), y.toFloat(), paint)
        return result
    }

    /**
     * Writes the bitmap to path (parent folders are created) in the format and quality (0-100)
     * given; false when there is no bitmap or path, or the write fails. recycle frees the bitmap
     * afterwards.
     */
    @JvmStatic
    @JvmOverloads
    fun saveBitmap(
        bitmap: Bitmap?,
        path: String?,
        format: Bitmap.CompressFormat,
        quality: Int = 100,
        recycle: Boolean = false
    ): Boolean {
        if (bitmap == null || path.isNullOrEmpty()) return false
        val file = File(path)
        file.parentFile?.mkdirs()
        val saved = try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (recycle && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return saved
    }

    /**
     * Cuts rect (clipped to the image) out of the image at path and writes it as a JPEG with
     * quality given as a fraction (0.8 is level 80); false when the image cannot be read, the rect
     * misses it, or the write fails.
     */
    @JvmStatic
    fun cropAndSave(path: String?, outputPath: String?, rect: Rect, quality: Float): Boolean {
        val source = loadBitmap(path) ?: return false
        val area = Rect(rect)
        if (!area.intersect(0, 0, source.width, source.height) || area.isEmpty) {
            source.recycle()
            return false
        }
        val cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height())
        val saved = saveBitmap(cropped, outputPath, Bitmap.CompressFormat.JPEG, (quality * 100).toInt(), true)
        if (!source.isRecycled) {
            source.recycle()
        }
        return saved
    }
}
