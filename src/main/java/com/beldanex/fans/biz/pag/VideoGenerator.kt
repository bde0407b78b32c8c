/*
 * Generates a video from a PAG template: the template, its source files (images and texts put into
 * the template's layers by index) and the optional audio are fetched where they are https urls,
 * the PAG composition is rendered into an MP4 with the audio (PagSynthesisState), and, when a
 * watermark is set, the watermark image is laid over the video (VideoWatermarkSynthesis). Each step
 * is posted to the state data and tracked as an event with the biz id and source. The result
 * (Loading, the output path, or a failure: 1 resources not fetched, 2 template not loadable, 3
 * PAG synthesis failed, others from the watermark step) goes to the callback through the result
 * data; after a final result both observers are removed.
 */
package com.beldanex.fans.biz.pag

import android.graphics.Rect
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.beldanex.fans.biz.aigc.meta.AudioFile
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.biz.aigc.meta.SourceFile
import com.beldanex.fans.biz.aigc.pag.PagSynthesisState
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.UniqueNameUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEvent
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoGenerator {

    enum class Step {
        IDLE,
        PREPARE_RESOURCE,
        PAG_SYNTHETIC,
        WATERMARK_SYNTHETIC,
        FINISHED
    }

    /**
     * A watermark image laid over the video from beginTime (ms) on, inside marginPadding (video
     * pixels; an empty rect keeps the image's own size at the top left), at the given opacity.
     */
    class WatermarkConfig(val uri: Uri, val beginTime: Long, val marginPadding: Rect, val opacity: Float)

    private var bizId: String? = null
    private var source: String? = null
    private var templateUri: Uri? = null
    private var videoTemplateFileId: String? = null
    private var audioUri: Uri? = null
    private var audioFileId: String? = null
    private var watermark: WatermarkConfig? = null
    private var files: List<SourceFile> = emptyList()
    private var lifecycleScope: CoroutineScope? = null
    private var callback: ((Resource2<String>) -> Unit)? = null
    private var job: Job? = null

    private val stateData = MutableLiveData(Step.IDLE)
    private val resultData = MutableLiveData<Resource2<String>>()

    private val stateObserver = Observer<Step> { step ->
        logDebug(TAG, "step $step")
    }

    private val resultObserver = Observer<Resource2<String>> { result ->
        callback?.invoke(result)
        if (result !is Resource2.Loading) {
            stateData.value = Step.FINISHED
            VideoGeneratorCancel(this).run()
        }
    }

    fun setBizId(bizId: String?) {
        this.bizId = bizId
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun setTemplateUri(uri: Uri?) {
        templateUri = uri
    }

    fun setVideoTemplateFileId(fileId: String?) {
        videoTemplateFileId = fileId
    }

    fun setAudioUri(uri: Uri?) {
        audioUri = uri
    }

    fun setAudioFileId(fileId: String?) {
        audioFileId = fileId
    }

    fun setWatermark(config: WatermarkConfig?) {
        watermark = config
    }

    fun setFiles(files: List<SourceFile>) {
        this.files = files
    }

    /**
     * The scope the generation runs in (a screen's lifecycle scope, so leaving the screen stops
     * it); without one it runs in a scope of its own.
     */
    fun setLifecycleOwner(scope: CoroutineScope?) {
        lifecycleScope = scope
    }

    fun setCallback(callback: (Resource2<String>) -> Unit) {
        this.callback = callback
    }

    fun start() {
        job = (lifecycleScope ?: MainScope()).launch(Dispatchers.Main) {
            stateData.observeForever(stateObserver)
            resultData.observeForever(resultObserver)
            resultData.value = Resource2.Loading
            generate()
        }
    }

    fun cancel() {
        job?.cancel()
        MainScope().launch { VideoGeneratorCancel(this@VideoGenerator).run() }
    }

    private suspend fun generate() {
        var startTime = System.currentTimeMillis()
        updateStep(this, Step.PREPARE_RESOURCE)
        val template = PagTemplate().also {
            it.url = templateUri?.toString()
            it.fileId = videoTemplateFileId
            it.sourceList = files
            val audio = audioUri
            if (audio != null) {
                it.audio = AudioFile().apply {
                    url = audio.toString()
                    fileId = audioFileId
                }
            }
        }
        val prepared = try {
            PagTemplate.prepareResources(template)
        } catch (e: IllegalStateException) {
            null
        }
        if (prepared == null) {
            trackEvent(this, "prepareResource", mapOf("code" to 1))
            resultData.postValue(Resource2.Failure(1, "resources not fetched"))
            return
        }
        trackEvent(this, "prepareResource", mapOf("timeCost" to System.currentTimeMillis() - startTime))

        startTime = System.currentTimeMillis()
        updateStep(this, Step.PAG_SYNTHETIC)
        val pagFile = PagTemplate.generatePagFile(prepared)
        if (pagFile == null) {
            trackEvent(this, "pagSynthetic", mapOf("code" to 2, "error" to "pagFile is null"))
            resultData.postValue(Resource2.Failure(2, "pagFile is null"))
            return
        }
        val outDir = AppCacheDirs.cacheDirPath()
        val pagResult = withContext(Dispatchers.Default) {
            suspendCoroutine<Resource2<String>> { continuation ->
                PagSynthesisState().synthesize(pagFile, outDir, prepared.audio?.url, source ?: "", bizId,
                    ProcessPagListener(continuation))
            }
        }
        if (pagResult !is Resource2.Success) {
            val failure = pagResult as Resource2.Failure
            trackEvent(this, "pagSynthetic", mapOf("code" to failure.code, "error" to failure.message))
            resultData.postValue(pagResult)
            return
        }
        trackEvent(this, "pagSynthetic", mapOf("destPath" to pagResult.data,
            "timeCost" to System.currentTimeMillis() - startTime))

        val config = watermark
        if (config == null) {
            resultData.postValue(Resource2.success(pagResult.data))
            return
        }
        val outputPath = outDir + UniqueNameUtil.generate() + ".mp4"
        VideoWatermarkSynthesis.start(pagResult.data, config, outputPath,
            GenerateProgressListener(this, System.currentTimeMillis()))
    }

    companion object {
        private const val TAG = "VideoGenerator"

        @JvmStatic
        fun trackEvent(generator: VideoGenerator, event: String, params: Map<String, Any?>) {
            "videoGenerator".trackEvent(params + mapOf("stage" to event, "bizId" to generator.bizId,
                "source" to generator.source))
        }

        @JvmStatic
        fun updateStep(generator: VideoGenerator, step: Step) {
            generator.stateData.postValue(step)
        }

        @JvmStatic
        fun getResultData(generator: VideoGenerator): MutableLiveData<Resource2<String>> = generator.resultData

        @JvmStatic
        fun getStateData(generator: VideoGenerator): MutableLiveData<Step> = generator.stateData

        @JvmStatic
        fun getStateObserver(generator: VideoGenerator): Observer<Step> = generator.stateObserver

        @JvmStatic
        fun getResultObserver(generator: VideoGenerator): Observer<Resource2<String>> = generator.resultObserver
    }
}
