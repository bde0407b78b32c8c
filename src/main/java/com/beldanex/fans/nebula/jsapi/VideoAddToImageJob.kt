/*
 * Turns a UGC resource whose actions include adding video to an image into a composited video. The
 * background image is fetched through ResourceImpl.batchFetch, and its size sets the canvas. The
 * VideoOnImageWatermark processor then places the source video inside the crop rectangle, and the
 * VideoAudioMerger processor adds sound when an audio path is given. Each callback-based step is
 * wrapped in suspendCoroutine, so the steps run strictly in order. Any empty or failed result ends
 * the job early and leaves the resource as it was; on success the resource's url and processedUrl
 * both point at the newest output file.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Rect
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.biz.argallery.ArError
import com.beldanex.fans.biz.video.VideoProcessorManager
import com.beldanex.fans.biz.video.VideoProcessorType
import com.beldanex.fans.biz.video.processor.VideoAudioMerger
import com.beldanex.fans.biz.video.processor.VideoOnImageWatermark
import com.beldanex.fans.remas.ResourceImpl
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.listener.BatchFetchResourceCallback
import com.beldanex.fans.remas.model.FetchRequest
import com.beldanex.fans.remas.model.Resource
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.UniqueNameUtil
import report.ArEventReporter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// 为带有 ADD_VIDEO_TO_IMAGE 动作的资源将视频合成到图片上，有音频时再合并音频
internal suspend fun UgcCastImpl.videoAddToImageJob(resources: List<UgcResource>, index: Int) {
    val item = resources[index]
    val actions = item.actions ?: return
    // addVideoToImage 必定存在
    val addVideoToImage = actions.first { it.action == UgcActionType.ADD_VIDEO_TO_IMAGE.value }
    val videoUrl = item.url
    if (videoUrl.isNullOrEmpty()) return
    val cropRect = addVideoToImage.cropRect ?: return
    val backgroundUrl = addVideoToImage.materialUrl
    // 下载背景图片
    val resultImagePath: String? = suspendCoroutine {
        if (backgroundUrl.isNullOrEmpty()) {
            it.resume(null)
        } else {
            val resourceItem = mutableListOf<FetchRequest>()
            resourceItem.add(FetchRequest().apply {
                url = backgroundUrl
                fileId = MD5Util.getMD5String(backgroundUrl)
            })
            ResourceImpl().batchFetch(resourceItem, object : BatchFetchResourceCallback {
                override fun onCompleted(error: ArError?, resources: List<Resource>?) {
                    if (error != null || resources.isNullOrEmpty()) {
                        it.resume(null)
                    } else {
                        it.resume(resources[0].localPath)
                    }
                }
            })
        }
    }

    // 下载失败
    if (resultImagePath.isNullOrEmpty()) return

    // Element 0 is taken as the width and element 1 as the height; both also size the output of
    // the audio merge below.
    val imageSize = ImageUtils.getSize(resultImagePath)
    val bitmapWidth = imageSize[0]
    val bitmapHeight = imageSize[1]
    // 当前水印配置
    val landscapeRect = if ((cropRect.w ?: 0) > 0 && (cropRect.h ?: 0) > 0 ) {
        val left = cropRect.x ?: 0
        val top = cropRect.y ?: 0
        val width = cropRect.w
        val height = cropRect.h
        Rect(left, top, left + width!!, top + height!!)
    } else {
        Rect(0, 0, bitmapWidth, bitmapHeight)
    }
    val videoOnImageWatermarkWatermarks = resultImagePath

    // The Loading branch only logs, so the coroutine stays suspended until Success or Failure
    // resumes it with the output path or null.
    val resultWatermarkVideoPath: String? = suspendCoroutine { continuation ->
        val videoOnImageProcessor = VideoProcessorType.VideoOnImageWatermark
        // A fresh unique name in the video cache directory gives each run its own output file.
        val videoOutPath = AppCacheDirs.getVideoDir() + UniqueNameUtil.generate() + ".mp4"
        val videoOnImageWatermarkMetadata = VideoOnImageWatermark.VideoOnImageWatermarkMetadata(
            videoUrl,
            videoOnImageWatermarkWatermarks,
            landscapeRect,
            videoOutPath,
            bitmapWidth,
            bitmapHeight,
            { }
        ) {
            when(it) {
                is Resource2.Success -> {
                    ArEventReporter.log(tag, "videoAddToImage success")
                    continuation.resume(it.data)
                }
                is Resource2.Loading -> {
                    ArEventReporter.log(tag, "videoAddToImage loading")
                }
                is Resource2.Failure -> {
                    ArEventReporter.log(tag, "videoAddToImage error: ${it.code} ${it.message}")
                    continuation.resume(null)
                }
            }
        }

        VideoProcessorManager.submit(videoOnImageProcessor, videoOnImageWatermarkMetadata)
    }

    if (resultWatermarkVideoPath.isNullOrEmpty()) return
    val audioPath = addVideoToImage.audioPath
    // audioPath 为空只需要添加水印
    if (audioPath.isNullOrEmpty()) {
        item.also {
            it.url = resultWatermarkVideoPath
            it.processedUrl = resultWatermarkVideoPath
        }
        return
    }

    // The item is updated inside the Success callback, so the resumed value is not used; on
    // failure the item keeps its original url.
    suspendCoroutine<String?> { continuation ->
        val videoAudioMergerProcessType = VideoProcessorType.VideoAudioMerger
        val videoAudioMergerOutPath = AppCacheDirs.getVideoDir() + UniqueNameUtil.generate() + ".mp4"
        val videoAudioMergerMetaData = VideoAudioMerger.Metadata(
            resultWatermarkVideoPath,
            audioPath,
            videoAudioMergerOutPath,
            bitmapWidth,
            bitmapHeight,
            { }
        ) {
            when(it) {
                is Resource2.Success -> {
                    ArEventReporter.log(tag, "VideoAudioMerger success")
                    item.also { uxp ->
                        uxp.url = it.data
                        uxp.processedUrl = it.data
                    }
                    continuation.resume(it.data)
                }
                is Resource2.Loading -> {
                    ArEventReporter.log(tag, "VideoAudioMerger loading")
                }
                is Resource2.Failure -> {
                    ArEventReporter.log(tag, "VideoAudioMerger error: ${it.code} ${it.message}")
                    continuation.resume(null)
                }
            }
        }

        VideoProcessorManager.submit(videoAudioMergerProcessType, videoAudioMergerMetaData)
    }

}
