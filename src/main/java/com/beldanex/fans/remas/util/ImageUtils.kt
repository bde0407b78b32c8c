/*
 * Bitmap helpers on Android's graphics APIs: load and measure image files, draw a view into a
 * bitmap, draw a watermark onto a copy of an image, and write a bitmap (whole or a cropped part) to
 * a file in a given format and quality.
 */
package com.beldanex.fans.remas.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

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
     * Whether the file at path is an image that can be decoded (its header gives a size).
     */
    @JvmStatic
    fun isValid(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val size = getSize(path)
        return size[0] > 0 && size[1] > 0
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
     * Writes the bitmap into the app's pictures folder under a time-stamped name and gives the
     * file, or null when there is no bitmap or the write fails.
     */
    @JvmStatic
    fun saveBitmapToFile(bitmap: Bitmap?, format: Bitmap.CompressFormat): File? {
        bitmap ?: return null
        val context = com.beldanex.fans.basic.util.AppContextHolder.getContext()
        val dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val suffix = if (format == Bitmap.CompressFormat.PNG) ".png" else ".jpg"
        val file = File(dir, "IMG_" + System.currentTimeMillis() + suffix)
        return if (saveBitmap(bitmap, file.path, format)) file else null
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

    /**
     * The part of src at (x, y) of the given size, kept inside src's bounds.
     */
    @JvmStatic
    fun clip(src: Bitmap, x: Int, y: Int, width: Int, height: Int): Bitmap {
        val left = x.coerceIn(0, src.width - 1)
        val top = y.coerceIn(0, src.height - 1)
        return Bitmap.createBitmap(src, left, top, width.coerceIn(1, src.width - left), height.coerceIn(1, src.height - top))
    }

    /**
     * src stretched to width x height; null when src is missing.
     */
    @JvmStatic
    fun scale(src: Bitmap?, width: Int, height: Int): Bitmap? =
        src?.let { Bitmap.createScaledBitmap(it, width, height, true) }

    /**
     * Whether the file at path is a decodable image (a video's header gives no image size).
     */
    @JvmStatic
    fun isImage(path: String?): Boolean = isValid(path)
}
