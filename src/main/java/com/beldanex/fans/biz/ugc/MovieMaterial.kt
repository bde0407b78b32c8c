/*
 * Builds one finished video from a downloaded template video, the user's own picture or clip, and
 * an optional downloaded soundtrack. Progress and a final Resource2 result are reported through
 * callbacks. process runs the steps in order: download the template, store its size on the
 * metadata, download the audio, then either scale-crop the user clip and merge it with the
 * template or merge the user image into the template, and finally mix in the audio. Each
 * VideoProcessorManager step is wrapped as a suspend call that resumes with an output path or null. A single Progress
 * object is shared by all steps.
 */
package com.beldanex.fans.biz.ugc

import androidx.annotation.WorkerThread
import callback.DownloadCallback
import com.beldanex.fans.biz.video.VideoProcessorManager
import com.beldanex.fans.biz.video.VideoProcessorType
import com.beldanex.fans.biz.video.processor.ImageMergeTask
import com.beldanex.fans.biz.video.processor.ScaleCropTask
import com.beldanex.fans.biz.video.processor.VideoAudioMerger
import com.beldanex.fans.biz.video.processor.VideoMergeTask
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.UniqueNameUtil
import com.beldanex.fans.util.logDebug
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class MovieMaterial {
    /**
     * Turns the callback-based download into a suspend call. The task is started from a
     * main-thread coroutine, and the caller resumes with the result's file path, or with null when
     * the callback delivers no result.
     */
    suspend fun downloadResource(url: String, fileId: String): String? {
        return suspendCancellableCoroutine { continuation ->
            MainScope().launch {
                DefaultSessionHolder.session().downloadTask(DownloadFile(url), object :
                    DownloadCallback{
                    override fun onStart() {
                    }

                    override fun onProgress(progress: DownloadProgress) {
                    }

                    // Only this callback resumes the caller; start and progress events are
                    // ignored, so nothing is reported until the download ends.
                    override fun onComplete(result: DownloadResult?) {
                        if (result == null) {
                            continuation.resume(null)
                            return
                        }
                        continuation.resume(result.filePath)
                    }
                }).start()
            }

        }
    }

    /**
     * Sends Loading first, then exactly one terminal result: every early return is preceded by a
     * numbered failure, and the end sends success.
     */
    @WorkerThread
    suspend fun process(metadata: MovieMaterialMetadata) {
        val progress = Progress(0f)

        // 开始
        metadata.completionHandler?.invoke(Resource2.Loading)

        // Needs the template URL plus at least one user input. When both an image and a video path
        // are set, the image path wins at the branch below.
        if (metadata.videoUrl.isEmpty() || (metadata.userSelectedImagePath.isEmpty() && metadata.userSelectedVideoPath.isEmpty())) {
            metadata.completionHandler?.invoke(Resource2.failure(-1000, "视频地址为空或者用户视频图片不存在"))
            return
        }

        val videoPath = downloadResource(metadata.videoUrl, metadata.videoFileId)
        // The download counts as 10 points whether or not it worked, and the handler hears it
        // before the null check.
        progress.advance(10f)
        metadata.progressHandler?.invoke(progress.progress)
        if (videoPath.isNullOrEmpty()) {
            metadata.completionHandler?.invoke(Resource2.failure(-1001, "下载视频失败"))
            return
        }

        // The template's width and height are stored on the metadata and passed as the output size
        // to every later task, so this must come before any processing step.
        val videoUtils = VideoUtils(videoPath)
        val videoWidth = videoUtils.getWidth()
        val videoHeight = videoUtils.getHeight()
        videoUtils.release()
        metadata.width = videoWidth
        metadata.height = videoHeight

        // Starts as an empty string, so without an audio URL the mixing step is skipped.
        var audioPath2: String? = ""
        if (metadata.audioUrl.isNotEmpty()) {
            audioPath2 = downloadResource(metadata.audioUrl, "")
            // Reports the unchanged value; progress is only advanced after the audio download.
            metadata.progressHandler?.invoke(progress.progress)
            if (audioPath2.isNullOrEmpty()) {
                metadata.completionHandler?.invoke(Resource2.failure(-1002, "下载音频失败"))
                return
            }
        }

        // Processing therefore starts from 20 when both advances apply: 0 + 10 + 10.
        progress.advance(10f) //合并

        var thumbnail = ""
        val mergerSourcePath = when {
            // No image path means the user-video route: scale-crop the clip, then merge it with
            // the template.
            metadata.userSelectedImagePath.isEmpty() -> {
                val cutPath = processUserVideo(metadata, progress)
                if (cutPath.isNullOrEmpty()) {
                    metadata.completionHandler?.invoke(Resource2.failure(-10032, "裁剪视频失败"))
                    return
                }
                val u = VideoUtils(cutPath)
                // The frame position is the cropped clip's duration times 1000, halved, so the
                // cover comes from the clip's midpoint.
                thumbnail = u.extractFrameToGlobalCache(u.getDuration() * 1000 / 2)
                u.release()
                // A null result here is not checked in this branch; it falls through to the -1004
                // failure below.
                processVideoVideoMerge(metadata, videoPath, cutPath, progress)
            }
            else -> {
                // This branch checks its own result and fails with -10031, so the -1004 check
                // below is reached only from the video branch.
                val path = processVideoImageMerge(metadata, videoPath, progress)
                if (path.isNullOrEmpty()) {
                    metadata.completionHandler?.invoke(Resource2.failure(-10031, "视频合图片失败"))
                    return
                }
                val u = VideoUtils(path)
                val duration = u.getDuration()
                // The cover frame is taken 1000 duration units before the end, scaled by 1000 like
                // the video branch.
                thumbnail = u.extractFrameToGlobalCache((duration - 1000) * 1000)
                u.release()
                path
            }
        }

        if (mergerSourcePath.isNullOrEmpty()) {
            metadata.completionHandler?.invoke(Resource2.failure(-1004, "视频合并失败"))
            return
        }

        // The same string also goes into VideoInfo.audioPath, so it is empty when there was no
        // audio.
        val audio = audioPath2?: ""
        val sourcePath = if (audio.isNotEmpty()) {
            processVideoWithAudio(metadata, mergerSourcePath, audio, progress).let {
                if (it.isNullOrEmpty()) {
                    metadata.completionHandler?.invoke(Resource2.failure(-1005, "视频加声音失败"))
                    return
                }
                it
            }
        } else {
            mergerSourcePath
        }
        // Forces 100 whatever the steps actually accumulated.
        metadata.progressHandler?.invoke(100f)
        // Duration and size in the result are read from the final file; the reader is released
        // only after the completion handler returns.
        val videoUtils2 = VideoUtils(sourcePath)
        metadata.completionHandler?.invoke(Resource2.success(VideoInfo(
            sourcePath,
            thumbnail,
            metadata.width,
            metadata.height,
            videoUtils2.getDuration(),
            videoUtils2.getSize(),
            audio
        )))
        videoUtils2.release()
    }

    /**
     * Scale-crops the user clip to the template's width and height into a new uniquely named .mp4
     * in the app cache dir. Progress is the start value plus 0.2 of the task's value: from 20, a
     * callback of 50 gives 30.
     */
    suspend fun processUserVideo(metadata: MovieMaterialMetadata, progress: Progress): String? {
        return suspendCancellableCoroutine { continuation ->
            val progressValue = progress.progress
            // The baseline is captured once, so each callback sets an absolute value instead of
            // adding onto earlier updates.
            VideoProcessorManager.submit(VideoProcessorType.VideoScaleCrop,
                ScaleCropTask(metadata.userSelectedVideoPath,
                    AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".mp4",
                    metadata.width, metadata.height, { progressR ->
                    progress.progress = progressValue + progressR * 0.2f
                    metadata.progressHandler?.invoke(progress.progress)
                }) {
                    // States other than Failure and Success are ignored, so the caller stays
                    // suspended until a terminal result arrives.
                    when(it) {
                        is Resource2.Failure -> {
                            logDebug("MovieMaterial", "processUserVideo error: ${it.message}")
                            continuation.resume(null)
                        }
                        is Resource2.Success -> {
                            logDebug("MovieMaterial", "processUserVideo success: ${it.data}")
                            continuation.resume(it.data)
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * Merges the user image into the template, writing to metadata.outputPath. It weights task
     * progress by 0.4: from 20, a callback of 100 gives 60.
     */
    suspend fun processVideoImageMerge(
        metadata: MovieMaterialMetadata, videoPath: String, progress: Progress
    ): String? {
        return suspendCancellableCoroutine { continuation ->
            val progressValue = progress.progress
            VideoProcessorManager.submit(VideoProcessorType.VideoImageMerger,
                ImageMergeTask(videoPath, metadata.userSelectedImagePath,
                    1000,
                    5000,
                    metadata.outputPath,
                    metadata.width,
                    metadata.height,
                    { progressR ->
                        progress.progress = progressValue + progressR * 0.4f
                        metadata.progressHandler?.invoke(progress.progress)
                    }) {
                    when(it) {
                        is Resource2.Failure -> {
                            logDebug("MovieMaterial", "processVideoImageMerge error: ${it.message}")
                            continuation.resume(null)
                        }
                        is Resource2.Success -> {
                            logDebug("MovieMaterial", "processVideoImageMerge success: ${it.data}")
                            continuation.resume(it.data)
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * Merges the cropped clip with the template into metadata.outputPath at 0.2 weight. The
     * baseline is read from the shared Progress after cropping has moved it: 20 to 40 while
     * cropping, then 40 to 60 here when both callbacks reach 100.
     */
    suspend fun processVideoVideoMerge(
        metadata: MovieMaterialMetadata,
        videoPath: String,
        cutPath: String,
        progress: Progress
    ): String? {
        return suspendCancellableCoroutine { continuation ->
            val progressValue = progress.progress
            VideoProcessorManager.submit(VideoProcessorType.VideoVideoMerger,
                VideoMergeTask(videoPath,
                    cutPath,
                    1000,
                    metadata.outputPath,
                    metadata.width,
                    metadata.height,
                    { progressR ->
                        progress.progress = progressValue + progressR * 0.2f
                        metadata.progressHandler?.invoke(progress.progress)
                    }) {
                    when(it) {
                        is Resource2.Failure -> {
                            logDebug("MovieMaterial", "processVideoVideoMerge error: ${it.message}")
                            continuation.resume(null)
                        }
                        is Resource2.Success -> {
                            logDebug("MovieMaterial", "processVideoVideoMerge success: ${it.data}")
                            continuation.resume(it.data)
                        }
                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * Mixes the downloaded audio into the merged video at 0.4 weight, so from 60 a final callback
     * of 100 brings the total to 100.
     */
    suspend fun processVideoWithAudio(
        metadata: MovieMaterialMetadata, videoPath: String, audioPath2: String, progress: Progress
    ): String? {
        return suspendCancellableCoroutine { continuation ->
            val progressValue = progress.progress
            VideoProcessorManager.submit(VideoProcessorType.VideoAudioMerger,
                VideoAudioMerger.Metadata(
                    videoPath,
                    audioPath2,
                    // The merged video is at metadata.outputPath: the sound goes into a new file.
                    AppCacheDirs.cacheDirPath() + UniqueNameUtil.generate() + ".mp4",
                    metadata.width,
                    metadata.height,
                    { progressR ->
                        progress.progress = progressValue + progressR * 0.4f
                        // Direct assignment to progress is not clamped; only advance caps it at
                        // 100.
                        metadata.progressHandler?.invoke(progress.progress)
                    }) {
                    when (it) {
                        is Resource2.Failure -> {
                            logDebug(
                                "MovieMaterial",
                                "processVideoWithAudio error: ${it.message}"
                            )
                            continuation.resume(null)
                        }

                        is Resource2.Success -> {
                            logDebug(
                                "MovieMaterial",
                                "processVideoWithAudio success: ${it.data}"
                            )
                            continuation.resume(it.data)
                        }

                        else -> {

                        }
                    }
                })
        }
    }

    /**
     * Inputs for one process run. width and height are declared in the body, so by Kotlin's data
     * class rules they are left out of equals, hashCode, toString and copy; a copy starts them at
     * 0.
     */
    data class MovieMaterialMetadata(
        val videoUrl: String,
        val videoFileId: String,
        val userSelectedVideoPath: String,
        val userSelectedImagePath: String,
        val audioUrl: String,
        val outputPath: String,
        val progressHandler: ((Float) -> Unit)?,
        val completionHandler: ((Resource2<VideoInfo>) -> Unit)?
    ) {
        /**
         * Set by process from the downloaded template before any task reads it.
         */
        var width: Int = 0
        var height: Int = 0
    }

    /**
     * Mutable holder shared by the steps. advance adds and clamps at 100 and returns the same
     * instance, while the step callbacks overwrite progress directly.
     */
    class Progress(var progress: Float) {
        fun advance(progress: Float): Progress {
            this.progress = (this.progress + progress).coerceAtMost(100f)
            return this
        }
    }

    /**
     * Final result. coverPath is the extracted frame, duration and size come from the final file,
     * and audioPath is the downloaded audio or empty.
     */
    data class VideoInfo(
        val path: String,//文件路径
        val coverPath: String,//封面路径
        val width: Int,//宽度
        val height: Int,//高度
        val duration: Long,//时长
        val size: Long,//文件大小
        val audioPath: String
    )

    companion object
}
