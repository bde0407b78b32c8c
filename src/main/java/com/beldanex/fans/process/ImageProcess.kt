/*
 * Writes an input image to outputPath as a JPEG or as a cropped copy, with quality given as a
 * fraction that defaults to 1. Callers set outputPath, quality and cropRect before calling
 * process. process fills in a default output path when none is set. For path type 3 it first
 * downloads the file and blocks the caller on a lock for up to five seconds, then calls saveImage,
 * which throws IllegalStateException on an empty path or a failed save.
 */
package com.beldanex.fans.process

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.matisse.internal.utils.PathUtils
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.UniqueNameUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import callback.DownloadCallback

import download.DownloadFile
import download.DownloadResult

public class ImageProcess {

    private val inputPath: String

    var outputPath: String? = null

    var quality: Float? = null

    var cropRect: Rect? = null

    private val lock = Object()

    constructor(inputPath: String) {
        this.inputPath = inputPath
    }

    private fun saveImage(path: String?) {
        if (path.isNullOrEmpty()) {
            throw IllegalStateException("ImageProcess crop path is empty, inputPath is $inputPath")
        }
        // Without a cropRect the whole bitmap is re-encoded, and quality 0.8 becomes compression
        // level 80.
        val result: Boolean = if (cropRect == null) {
            ImageUtils.saveBitmap(
                BitmapFactory.decodeFile(path),
                outputPath,
                Bitmap.CompressFormat.JPEG,
                ((quality ?: 1f) * 100).toInt(),
                true
            )
        } else {
            ImageUtils.cropAndSave(path, outputPath, cropRect!!, quality ?: 1f)
        }
        if (!result) {
            throw IllegalStateException("ImageUtils.save error")
        }
    }

    fun process() {
        if (outputPath.isNullOrEmpty()) {
            val extension: String? = getFileExtension()
            // With no outputPath set, the result goes to cacheDir + "/temp/" + a unique name +
            // ".jpg".
            outputPath = AppContextHolder.getContext().cacheDir.toString() +
                    "/temp/" + UniqueNameUtil.generate() + "." + extension
        }
        // Path type 3 is downloaded to a local file first, waiting at most 5 seconds
        if (PathUtils.getPathType(inputPath) == 3) {
            // Starts empty, so if the download has not answered before the wait ends, saveImage
            // throws.
            var localPath: String? = ""
            var done = false
            GlobalScope.launch(Dispatchers.IO) {
                val urlSession = DefaultSessionHolder.getSession()
                val urlCall = urlSession.download(
                    DownloadFile(inputPath),
                    object : DownloadCallback {
                        override fun onComplete(result: DownloadResult?) {
                            // A null result leaves localPath null, which also makes saveImage
                            // throw.
                            localPath = result?.localPath
                            synchronized(lock) {
                                done = true
                                runCatching { lock.notifyAll() }
                            }
                        }
                    }
                )
                urlCall.start()
            }
            synchronized(lock) {
                // wait releases the lock so the callback can take it, and returns on notifyAll or
                // after 5000 ms.
                if (!done) lock.wait(5000)
                saveImage(localPath)
            }
        } else {
            saveImage(inputPath)
        }
    }

    /**
     * Always "jpg", which matches the JPEG format used when no crop is set.
     */
    fun getFileExtension(): String {
        return "jpg"
    }
}
