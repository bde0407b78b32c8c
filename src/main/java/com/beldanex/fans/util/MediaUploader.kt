/*
 * Uploads local media files to the media cloud through MediaAssetUploader. The uploader hands back
 * a cloud file id only, so the url passed on is empty. A video upload also takes the frame at its
 * cover time (the first frame when none is given), saves it as a JPEG in the cache and uploads it
 * as the cover; a video whose frame cannot be read gets an empty cover.
 */
package com.beldanex.fans.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.beldanex.fans.foundation.media.MediaAssetUploader
import com.beldanex.fans.remas.internal.AppCacheDirs
import java.io.File
import java.io.FileOutputStream

object MediaUploader {
    /** The uploader's report code for a failed upload. */
    private const val UPLOAD_ERROR = 7010

    @JvmStatic
    fun upload(path: String, callback: UploadCallback) {
        val uploader = MediaAssetUploader(path)
        uploader.addCompleteListener {
            val error = it.error
            if (error == null) {
                callback.onSuccess("", it.fileId ?: "")
            } else {
                callback.onError(UPLOAD_ERROR, error.message ?: error.javaClass.simpleName)
            }
        }
        uploader.start()
    }

    @JvmStatic
    fun uploadVideo(path: String, coverTime: Long?, callback: VideoUploadCallback) {
        val startTime = System.currentTimeMillis()
        upload(path, object : UploadCallback {
            override fun onSuccess(url: String, id: String) {
                val cover = saveCover(path, coverTime)
                if (cover == null) {
                    callback.onUploadSuccess(url to id, "" to "", System.currentTimeMillis() - startTime)
                    return
                }
                upload(cover, object : UploadCallback {
                    override fun onSuccess(coverUrl: String, coverId: String) {
                        callback.onUploadSuccess(url to id, coverUrl to coverId, System.currentTimeMillis() - startTime)
                    }

                    override fun onError(code: Int, message: String) {
                        callback.onError(code, message)
                    }
                })
            }

            override fun onError(code: Int, message: String) {
                callback.onError(code, message)
            }
        })
    }

    private fun saveCover(videoPath: String, coverTime: Long?): String? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val frame = retriever.getFrameAtTime((coverTime ?: 0L) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: return null
            val coverPath = AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".jpg"
            File(coverPath).parentFile?.mkdirs()
            FileOutputStream(coverPath).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            coverPath
        } catch (e: Exception) {
            null
        } finally {
            runCatching { retriever.release() }
        }
    }
}
