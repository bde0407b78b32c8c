/*
 * Turns one resource's video-processing action into a run of VideoProcessBuilder and suspends the
 * coroutine until VideoProcessCallback resumes it. The output goes to a uniquely named .mp4
 * in the app cache directory. Frame rate is always set. Quality and crop are applied only when the
 * action supplies them.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Rect
import com.beldanex.fans.process.VideoProcessBuilder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.util.UniqueNameUtil
import kotlin.coroutines.suspendCoroutine

/**
 * 处理单个视频
 */
internal suspend fun UgcCastImpl.processSingleVideoJob(resource: UgcResource, processAction: UgcAction) = suspendCoroutine<Unit> {
    val videoBuilder = VideoProcessBuilder(resource.url!!)
    videoBuilder.setOutputPath("${AppCacheDirs.cacheDirPath()}${UniqueNameUtil.generate()}.mp4")

    // 处理参数
    videoBuilder.setFrameRate(processAction.frameRate) // 帧率
    processAction.videoQuality?.let { videoQuality ->
        val videoQualityLevel = kotlin.runCatching {
            // A quality name that is not a VideoProcessQuality constant falls back to MEDIUM
            // rather than failing.
            VideoProcessQuality.valueOf(videoQuality).value
        }.getOrDefault(VideoProcessQuality.MEDIUM.value) // 视频质量
        videoBuilder.setQuality(videoQualityLevel)
    }
    processAction.cropRect?.let { cropRect ->
        if ((cropRect.w ?: 0) > 0 && (cropRect.h ?: 0) > 0) {
            val cropL = cropRect.x ?: 0
            val cropT = cropRect.y ?: 0
            // The right and bottom edges are offsets from x and y. For example, x=10, y=20, w=100,
            // h=50 gives Rect(10, 20, 110, 70).
            val cropR = cropL + cropRect.w!!
            val cropB = cropT + cropRect.h!!
            val videoCropRect = Rect(cropL, cropT, cropR, cropB)
            videoBuilder.setCropRect(videoCropRect) // 裁剪区域
        }

    }

    // The callback is registered before start so the builder already has it when processing
    // begins.
    videoBuilder.setCallback(VideoProcessCallback(resource, it, this))
    videoBuilder.start()
}
