/*
 * Builds a source-file list from the resources, configures a VideoGenerator with the template,
 * optional audio and a watermark, then suspends until the generator's callback reports. Each
 * resource yields a SourceFile with its type; those carrying a generate-video action also get an
 * index, url and text. Returns the output path on success and "" on failure; both outcomes
 * resume normally.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Rect
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.biz.aigc.meta.SourceFile
import com.beldanex.fans.biz.pag.VideoGenerator
import com.beldanex.fans.util.Resource2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun UgcCastImpl.generateVideo(
    resources: List<UgcResource>,
    bizId: String?,
    templateUrl: String,
    videoTemplateFileId: String?,
    audioUrl: String?,
    audioFileId: String?,
    activity: FragmentActivity?
): String {
    var result = ""
    // Each resource carrying a watermark reassigns this, so the last such resource in the list
    // decides the watermark passed to the generator.
    var config: VideoGenerator.WatermarkConfig? = null
    val files = ArrayList<SourceFile>()

    for (resource in resources) {
        val sourceFile = SourceFile()
        sourceFile.type = resource.type

        // Null actions or no generate-video action give null here, so that resource is added with only its type set.
        val generateAction = resource.actions?.firstOrNull { it.action == UgcActionType.GENERATE_VIDEO.value }
        if (generateAction != null) {
            sourceFile.index = generateAction.index
            // A path stored by an earlier processing step is preferred over the raw url.
            sourceFile.url = if (!resource.processedUrl.isNullOrEmpty()) {
                resource.processedUrl
            } else {
                resource.url
            }
            sourceFile.text = resource.text

            val watermark = generateAction.watermark
            if (watermark != null) {
                // The frame is only applied when it has a positive width and height
                val marginPadding = Rect()
                val frame = watermark.frame
                // Example: x=10, y=20, w=100, h=50 gives left 10, top 20, right 110, bottom 70; a
                // missing or zero size keeps the empty Rect.
                if (frame != null && (frame.w ?: 0) > 0 && (frame.h ?: 0) > 0) {
                    marginPadding.left = frame.x ?: 0
                    marginPadding.top = frame.y ?: 0
                    marginPadding.right = (frame.x ?: 0) + frame.w!!
                    marginPadding.bottom = (frame.y ?: 0) + frame.h!!
                }

                // Local paths are turned into file:// URIs
                var sourceUrl = sourceFile.url
                val currentUrl = sourceFile.url
                if (currentUrl != null && !currentUrl.startsWith("file://")) {
                    sourceUrl = "file://" + sourceFile.url
                }

                // Begin time defaults to 4000 and opacity to 0.8 when the watermark omits them.
                config = VideoGenerator.WatermarkConfig(
                    Uri.parse(sourceUrl),
                    (watermark.beginTime?.toLong() ?: 4000L),
                    marginPadding,
                    watermark.opacity ?: 0.8f
                )
            }
        }

        files.add(sourceFile)
    }

    val startTime = System.currentTimeMillis()
    val generator = VideoGenerator()
    generator.setBizId(bizId)
    generator.setSource("assetUtils")
    generator.setTemplateUri(Uri.parse(templateUrl))
    generator.setVideoTemplateFileId(videoTemplateFileId)
    // Audio is set only for a non-empty url, and audioFileId is passed along even if it is null.
    if (!audioUrl.isNullOrEmpty()) {
        generator.setAudioUri(Uri.parse(audioUrl))
        generator.setAudioFileId(audioFileId)
    }
    generator.setWatermark(config)
    generator.setFiles(files)
    generator.setLifecycleOwner(activity?.lifecycleScope)

    // Only Success and Failure resume the continuation; any other state keeps the coroutine
    // suspended.
    suspendCoroutine<Unit> { continuation ->
        generator.setCallback { res ->
            when (res) {
                is Resource2.Success -> {
                    result = res.data
                    AssetUtilsHandler.trackStage(
                        id,
                        "processPagVideo",
                        mapOf(
                            "destPath" to result,
                            "timeCost" to (System.currentTimeMillis() - startTime).toString()
                        )
                    )
                    continuation.resume(Unit)
                }
                is Resource2.Failure -> {
                    // Failure is reported with code 6 plus the generator's own code and message,
                    // and result stays empty.
                    AssetUtilsHandler.trackStage(
                        id,
                        "processPagVideo",
                        mapOf(
                            "code" to "6",
                            "sub_code" to res.code.toString(),
                            "message" to res.message
                        )
                    )
                    continuation.resume(Unit)
                }
                else -> {
                }
            }
        }
        generator.start()
    }
    return result
}
