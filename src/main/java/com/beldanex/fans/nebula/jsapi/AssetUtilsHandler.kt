/*
 * Runs a resource-processing pipeline for a JS bridge call in a background coroutine and replies
 * to the page with a JSON result. The pipeline processes images, then videos, optionally generates
 * a template video, adds video output to images, uploads every resource marked for upload and
 * builds the reply. handleEvent starts the coroutine and stores it in job. A lifecycle observer
 * cancels that job when the host activity is destroyed, and reportProgress reads it to stop
 * sending progress. A single StageMonitor records each stage and is shared with
 * CoroutineErrorHandler, which turns uncaught coroutine failures into bridge error replies on the
 * main thread.
 */
package com.beldanex.fans.nebula.jsapi

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.codec.AudioLogger
import com.beldanex.fans.monitor.StageMonitor
import com.beldanex.fans.monitor.UgcStage
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.util.trackEvent
import com.mpaas.mas.adapter.api.MPLogger
import report.ArEventReporter
import analytics.AnalyticsTracker
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AssetUtilsHandler : JsApiHandler {
    private val tag = "assetUtils"
    private val params = mutableMapOf<String, String>()
    /**
     * Holds the most recently launched pipeline. Each handleEvent call replaces it, so
     * progress checks apply only to the latest call.
     */
    private var job: Job? = null

    /**
     * The observer is added only when the bridge context's activity is a FragmentActivity, so
     * other hosts get no cancellation on destroy. onDestroy cancels the job that was stored when
     * the observer was added, and runCatching keeps a failure there out of the lifecycle callback.
     */
    private fun observeLifecycle(context: H5BridgeContext?) {
        val current = job
        (context?.activity as? FragmentActivity)?.lifecycle?.addObserver(object :
            DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                kotlin.runCatching {
                    current?.cancel()
                }
            }
        })
    }

    /**
     * Builds the reply payload by serializing each resource to fastjson and parsing it back. A
     * resource without assetInfo is sent as its own fields minus actions. A resource with
     * assetInfo is replaced by that info plus its id and text. If the loop throws, resources and
     * shareVideo are never set and the object comes back empty.
     */
    private fun buildResultJson(param: UgcParam): JSONObject {
        val data = com.alibaba.fastjson.JSONObject()
        return try {
            val array = JSONArray()
            param.resources?.forEach {
                if (it.assetInfo == null) {
                    val json = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(it))
                    json.remove("actions")
                    array.add(json)
                } else {
                    val json = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(it.assetInfo))
                    json["id"] = it.id
                    json["text"] = it.text
                    array.add(json)
                }
            }
            data["resources"] = array
            data["shareVideo"] = param.shareVideo
            data
        } catch (e: Exception) {
            MPLogger.event("UgcCastHandler.makeResultJson.error", mapOf("error" to e.message))
            data
        }
    }

    /**
     * When job is null, null == false evaluates to false, so progress is still sent. Once the job
     * is cancelled or finished, nothing is sent.
     */
    private fun reportProgress(state: String, progress: Float) {
        if (job?.isActive == false) return
        AnalyticsTracker.track("assetProcessProgress", Bundle().apply {
            putString("state", state)
            putFloat("progress", progress)
        })
    }

    /**
     * Always returns true. Exceptions thrown while setting up, such as event!! on a null event,
     * reach onFailure. Exceptions inside the launched coroutine go to CoroutineErrorHandler,
     * because launch does not rethrow them here.
     */
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        kotlin.runCatching {

            val monitor = StageMonitor()
            trackStage(event?.id, "start", event?.param?.toMap())
            val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler, event, context, monitor)
            val param = event!!.param

            // GlobalScope ties this job to no scope, so the lifecycle observer is what stops it.
            // The handler in its context receives any uncaught failure.
            job = GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                val impl = UgcCastImpl(event.id, this)
                val param = com.alibaba.fastjson.JSON.parseObject(
                    param.toJSONString(),
                    UgcParam::class.java
                )
                monitor.begin(param.resources, param.id)
                val resources = mutableListOf<UgcResource>()
                reportProgress("process", 0F)
                param.resources?.let { resources.addAll(it) }
                val processImages = filterByAction(resources, UgcActionType.PROCESS_IMAGE)
                val processVideos = filterByAction(resources, UgcActionType.PROCESS_VIDEO)
                val concatVideos = filterByAction(resources, UgcActionType.GENERATE_VIDEO)
                // Progress is split into equal shares. Example: with both images and videos,
                // totalStep is 3 and progress is 100/3 = 33 by integer division, giving ticks at
                // 33 and 66 before the final 100. With neither, totalStep is 1 and there is no
                // intermediate tick.
                val step = if (processImages.isNotEmpty()) 2 else 1
                val totalStep = if (processVideos.isNotEmpty()) step + 1 else step
                val progress = (100 / totalStep).toFloat()
                var index = 1

                // Every stage runs even when its list is empty; only the progress tick is skipped.
                monitor.startStage(UgcStage.IMAGE_PROCESS, processImages)
                trackStage(event.id, "processImage")
                impl.processImages(processImages)
                ArEventReporter.log(tag, "processImage end")
                monitor.endStage(UgcStage.IMAGE_PROCESS)
                if (processImages.isNotEmpty()) {
                    reportProgress("process", index++ * progress)
                }

                monitor.startStage(UgcStage.VIDEO_PROCESS, processVideos)
                trackStage(event.id, "processVideo")
                impl.processVideos(processVideos)
                ArEventReporter.log(tag, "processVideo end")
                monitor.endStage(UgcStage.VIDEO_PROCESS)
                if (processVideos.isNotEmpty()) {
                    reportProgress("process", index++ * progress)
                }
                // If the activity was destroyed during processing, the job returns here and the
                // page gets no reply.
                if (!this.isActive) return@launch

                trackStage(event.id, "processPagVideo")
                // VIDEO_GENERATE is started only when a template URL exists. It is still completed
                // below either way, with success meaning that a non-empty URL came back.
                param.pagResource?.videoTemplateUrl?.let {
                    monitor.startStage(UgcStage.VIDEO_GENERATE, concatVideos)
                }
                val generateVideoUrl = impl.generateVideo(
                    event.id,
                    context?.activity as? FragmentActivity,
                    param.pagResource,
                    concatVideos
                )
                monitor.completeStage(UgcStage.VIDEO_GENERATE, generateVideoUrl.isNotEmpty())
                ArEventReporter.log(tag, "processPagVideo end")
                if (!this.isActive) return@launch

                impl.videoAddToImage(resources, monitor)
                reportProgress("process", 100
                    .toFloat())
                // The generated video becomes an extra resource with the FILE_UPLOAD action so
                // that the upload filter includes it. Its fixed id is how it is found again after
                // upload.
                if (generateVideoUrl.isNotEmpty()) {
                    val shareVideo = UgcResource().also {
                        it.id = "wait_upload_share_video"
                        it.actions = listOf(UgcAction().also { action ->
                            action.action = UgcActionType.FILE_UPLOAD.value
                        })
                        it.type = UgcResourceType.VIDEO.value
                        it.processedUrl = generateVideoUrl
                        it.coverTime = param.pagResource?.coverTime
                    }
                    resources.add(shareVideo)
                }

                reportProgress("upload", 0f)
                ArEventReporter.log(tag, "FileUploadAction start")
                val uploadTaskList = filterByAction(resources, UgcActionType.FILE_UPLOAD)
                monitor.startStage(UgcStage.UPLOAD, uploadTaskList)
                impl.fileUpload(uploadTaskList)
                reportProgress("upload", 100f)
                ArEventReporter.log(tag, "FileUploadAction end:$uploadTaskList")
                monitor.endStage(UgcStage.UPLOAD)
                // The result is null when no video was generated or when its upload left no
                // assetInfo.
                param.shareVideo = uploadTaskList.firstOrNull {
                    it.id == "wait_upload_share_video"
                }?.assetInfo

                val response = buildResultJson(param)
                ArEventReporter.log(tag, "JSAPI assetUtils complete:$response")
                // code and message are set after buildResultJson, so they are present even when
                // the conversion failed.
                response["code"] = 0
                response["message"] = "success"
                trackStage(event.id, "jsCallback", response)
                monitor.finish()
                JsApiResponder.sendSuccess(context, response)
                ArEventReporter.report(tag, mapOf("code" to "0", "message" to response.toString()))

            }
            // 当对应页面退出时取消协程
            observeLifecycle(context)


        }.onFailure {
            // Replies with the default error and a string code of "2"; only exceptions raised
            // before the coroutine runs reach here.
            trackStage(
                event?.id,
                "jsCallback",
                mapOf(
                    "code" to "2",
                    "message" to "${it.message}"
                )
            )
            JsApiResponder.sendDefaultError(context)
            ArEventReporter.report(tag, params, "code:2")
        }
        return true
    }

    class CoroutineErrorHandler(

        key: CoroutineExceptionHandler.Key,
        val event: H5Event?,
        val context: H5BridgeContext?,
        val monitor: StageMonitor
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        /**
         * May run on the thread that failed, so the reply is posted to Main.immediate. An
         * AssetUtilsException passes its own code and message to the page. Any other exception
         * gets the default error with code 2, and the monitor receives a null code for it.
         */
        override fun handleException(ctx: CoroutineContext, exception: Throwable) {
            AudioLogger.logError("铸造处理出错：$exception")
            GlobalScope.launch(Dispatchers.Main.immediate) {

                val code = (exception as? AssetUtilsException)?.code

                if (exception is AssetUtilsException) {
                    trackStage(
                        event?.id,
                        "jsCallback",
                        mapOf(
                            "code" to exception.code,
                            "message" to exception.message
                        )
                    )
                    JsApiResponder.sendError(context, exception.code, exception.message)
                } else {
                    trackStage(
                        event?.id,
                        "jsCallback",
                        mapOf(
                            "code" to 2,
                            "message" to "参数无效"
                        )
                    )
                    JsApiResponder.sendDefaultError(context)
                }
                monitor.reportError(exception, code)
            }
        }
    }

    companion object {
        /**
         * Keeps resources that have at least one action whose value matches actionType, preserving
         * order. Resources with null actions are dropped. A resource with several actions can
         * appear in several of the lists built by the pipeline.
         */
        fun filterByAction(
            resources: List<UgcResource>,
            actionType: UgcActionType
        ): List<UgcResource> {
            return resources.filter { resour ->
                resour.actions?.find {
                    it.action == actionType.value
                } != null
            }
        }

        /**
         * A null map counts as empty. Kotlin's map plus lets the right-hand entries win, so an id
         * or stage key in map overrides the given ones.
         */
        fun trackStage(id: String?, stage: String, map: Map<String, Any?>? = emptyMap()) {
            "assetUtils".trackEvent(
                mapOf("id" to id, "stage" to stage) + (map ?: emptyMap())
            )
        }
    }

}
