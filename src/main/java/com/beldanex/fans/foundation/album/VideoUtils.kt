/*
 * Reads cover frames, chosen frames, duration, dimensions, rotation and file size from one local
 * video. A single lazily built MediaMetadataRetriever is shared by every query, and most queries
 * return a neutral value ("" or 0) on failure and log it. Width and height depend on the cached
 * rotation, so the first dimension query also reads rotation. release should be called last, once
 * no further queries are needed.
 */
package com.beldanex.fans.foundation.album

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import com.beldanex.fans.biz.aigc.RenderListener
import com.beldanex.fans.remas.util.ImageKtUtils
import android.media.MediaMetadataRetriever
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.UniqueNameUtil
import com.mpaas.mas.adapter.api.MPLogger

class VideoUtils(val localPath: String) {

    private val tag = "VideoUtils"
    /**
     * Shared across all methods; each failure overwrites the "error" entry before logging.
     */
    private val eventParams = mutableMapOf<String, String>()

    fun getCacheDir(): String {
        return cacheDirectory
    }

    @get:JvmName("lazyRetriever")
    private val retriever by lazy {
        // Built on first access; if setDataSource rejects the path with IllegalArgumentException,
        // retriever stays null and every query falls back to its default.
        try {
            MediaMetadataRetriever().apply {
                setDataSource(localPath)
            }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private val cacheDirectory by lazy {
        AppCacheDirs.cacheDirPath()
    }

    /**
     * 获取视频封面图
     */
    fun getCoverUrl(): String {
        try {
            // The cover name is keyed by the MD5 of the video path, so repeated calls for the same
            // video reuse one file instead of decoding again.
            val coverPath = getCacheDir() + "cover_${MD5Util.getMD5String(localPath)}.jpeg"
            // An existing file is reused only if ImageUtils still reports it as a valid image.
            if (FileUtils2.exists(coverPath) && ImageUtils.isValid(coverPath)) {
                return coverPath
            }
            // The path is returned whether or not a frame was decoded and saved, so the file may
            // not exist.
            retriever?.frameAtTime?.let {
                ImageUtils.saveBitmap(it, coverPath, Bitmap.CompressFormat.JPEG, recycle = true)
            }
            return coverPath
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getCoverUrl.exception", eventParams)
            return ""
        }
    }

    /**
     * 获取视频时长
     */
    fun getDuration(): Long {
        return try {
            // A missing duration gives 0; a non-numeric value throws in toLong and is logged, also
            // giving 0.
            retriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getDuration.exception", eventParams)
            0
        }
    }

    /**
     * 获取视频指定时间的帧
     * 单位微妙
     */
    fun extractFrameAtTime(frameTime: Long): String {
        return try {
            // UniqueNameUtil gives each call a fresh file name, so frames are never reused; the
            // name is appended directly, so the cache path string must end with a separator.
            val framePath = getCacheDir() + "frame_${UniqueNameUtil.generate()}.jpeg"
            retriever?.getFrameAtTime(frameTime)?.let {
                ImageUtils.saveBitmap(it, framePath, Bitmap.CompressFormat.JPEG, recycle = true)
            }
            return framePath
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getFrameAtTime.exception", eventParams)
            return ""
        }
    }

    /**
     * 获取视频指定时间的帧写入全局缓存目录
     * 单位微妙
     */
    fun extractFrameToGlobalCache(frameTime: Long): String {
        return try {
            // Same as extractFrameAtTime, except the directory is fetched from AppCacheDirs on
            // every call.
            val framePath = AppCacheDirs.cacheDirPath() + "frame_${UniqueNameUtil.generate()}.jpeg"
            retriever?.getFrameAtTime(frameTime)?.let {
                ImageUtils.saveBitmap(it, framePath, Bitmap.CompressFormat.JPEG, recycle = true)
            }
            return framePath
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getFrameAtTime.exception", eventParams)
            return ""
        }
    }

    /**
     * 获取视频高度
     */
    fun getHeight(): Int {
        // For 90 or 270 degrees the stored width becomes the displayed height; for example a
        // 1920x1080 stream rotated 90 reports height 1920.
        val key = if (getRotation() == 90 || getRotation() == 270) {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
        } else {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
        }
        return try {
            retriever?.extractMetadata(key)?.toInt() ?: 0
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getHeight.exception", eventParams)
            0
        }
    }

    fun getRetriever(): MediaMetadataRetriever? {
        return retriever
    }

    /**
     * 角度
     */
    private var rotation = -1
    fun getRotation(): Int {
        if (rotation == -1) {
            rotation = readRotation()
        }
        return rotation
    }

    /**
     * 获取视频大小
     */
    fun getSize(): Long {
        return try {
            // Measures the file at localPath directly, without using the retriever.
            FileUtils2.fileSize(localPath)
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getSize.exception", eventParams)
            0
        }
    }

    /**
     * 获取视频宽度
     */
    fun getWidth(): Int {
        val key = if (getRotation() == 90 || getRotation() == 270) {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
        } else {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
        }
        return try {
            retriever?.extractMetadata(key)?.toInt() ?: 0
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.getWidth.exception", eventParams)
            0
        }
    }

    /**
     * 获取视频角度
     */
    fun readRotation(): Int {
        return try {
            // A missing rotation tag counts as 0, so unrotated videos keep their stored width and
            // height.
            retriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                    ?: 0
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.readRotation.exception", eventParams)
            0
        }
    }

    // Frame-by-frame re-encoding (AIGCViewModel.saveVideoToAlbum). As a source, buffer() gives
    // the video's frames in order as bitmaps. As a target, each render/updateRender pair draws one
    // frame on the input surface of an H.264 encoder whose output is written to localPath.
    private var frameIndex = 0
    private var encoder: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var muxer: MediaMuxer? = null
    private var track = -1
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    lateinit var canvas: Canvas
    val rotate: Int get() = getRotation()

    /** The next frame, or null after the last one. */
    fun buffer(): Bitmap? {
        val count = retriever?.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
        if (frameIndex >= count) return null
        return try {
            retriever?.getFrameAtIndex(frameIndex++)
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.buffer.exception", eventParams)
            null
        }
    }

    /** Opens the canvas of the next frame, at the size given (the encoder starts on the first call). */
    fun render(frame: Bitmap, size: RenderListener): Boolean {
        return try {
            if (encoder == null) {
                startEncoder(size.width, size.height)
            }
            canvas = inputSurface!!.lockHardwareCanvas()
            true
        } catch (e: Exception) {
            eventParams["error"] = e.message ?: ""
            MPLogger.event("VideoUtils.render.exception", eventParams)
            false
        }
    }

    /** Sends the drawn frame to the encoder. */
    fun updateRender() {
        inputSurface?.unlockCanvasAndPost(canvas)
        drainEncoder(false)
    }

    /** Gives back a canvas that is still open after a failed frame. */
    fun resetCanvas() {
        if (this::canvas.isInitialized) {
            runCatching { inputSurface?.unlockCanvasAndPost(canvas) }
        }
    }

    private fun startEncoder(width: Int, height: Int) {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        inputSurface = codec.createInputSurface()
        codec.start()
        muxer = MediaMuxer(localPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        encoder = codec
    }

    private fun drainEncoder(endOfStream: Boolean) {
        val codec = encoder ?: return
        if (endOfStream) {
            codec.signalEndOfInputStream()
        }
        val info = MediaCodec.BufferInfo()
        while (true) {
            val index = codec.dequeueOutputBuffer(info, 10_000)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer!!.addTrack(codec.outputFormat)
                muxer!!.start()
            } else if (index >= 0) {
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    info.size = 0
                }
                if (info.size > 0 && track >= 0) {
                    muxer!!.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                }
                codec.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            }
        }
    }

    /**
     * 取消激活传入的引用
     */
    fun release() {
        retriever?.release()
        encoder?.let { codec ->
            drainEncoder(true)
            codec.stop()
            codec.release()
            inputSurface?.release()
            if (track >= 0) {
                muxer?.stop()
            }
            muxer?.release()
            encoder = null
        }
    }

    companion object {
        /** Adds the saved video to the gallery, bound to the content it was made for. */
        @JvmStatic
        fun insertVideo(context: Context, path: String, contentId: String?): Boolean {
            ImageKtUtils.bindContentId(path, contentId)
            return FileUtils2.insertVideo(path, "Fans", FileUtils2.fileNameOf(path), "video/*")
        }
    }
}
