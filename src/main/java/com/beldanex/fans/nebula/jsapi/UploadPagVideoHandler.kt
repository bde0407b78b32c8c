package com.beldanex.fans.nebula.jsapi

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.xmedia.base.media.MediaInfo
import com.alipay.xmedia.editor.APMVideoProcessor
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.aigc.AIGCRepo
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.biz.aigc.pag.PagSynthesisState
import com.beldanex.fans.biz.aigc.pag.PagSynthesisState.PagSynthesisEvent
import com.beldanex.fans.biz.arrecording.FileUploadManager
import com.beldanex.fans.biz.mediadetail.FansPlayerViewWaterMarkCreator
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.foundation.media.MediaAssetUploader
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageKtUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logWarning
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * 上传视频
 */
class UploadPagVideoHandler : JsApiHandler {

    /**
     * Highest overall percentage broadcast so far, on a 0–100 scale. reportProgress drops any
     * lower value, so the bar never moves backwards. handleEvent resets it to 0 on each call.
     */
    private var progressValue = 0.0
    /**
     * Set only when an upload ends without error. Every progress broadcast carries it, so it stays
     * empty during synthesis and upload. Each handleEvent call resets it.
     */
    private var fileId: String = ""
    /**
     * Routes a bridge call by bizType and operation. "upload" starts work, "abort" cancels it, and
     * any other combination gets an invalid-param reply. Shared state is reset first so values
     * from an earlier call are not broadcast. For example, bizType "aigcVideo" with operation
     * "upload" goes to handleAigcVideoUpload. The block returns true on every path shown.
     */
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean = EventGate.runSafely(event, context) {
        progressValue = 0.0
        fileId = ""

        // Dereferences the event with !!, so a null event throws here.
        val param = event!!.param

        AIGCRepo.reportUploadStage("uploadPagVideo", param = param)

        // Only checks that the keys are present. A present key whose value is null passes this
        // check. A null bizType is caught below, and a null operation falls through to the else
        // branches.
        if (param == null
            || !param.containsKey("bizType")
            || !param.containsKey("operation")
        ) {
            AIGCRepo.reportUploadStage(
                "uploadPagVideo",
                mapOf("code" to 2, "message" to "参数无效")
            )
            JsApiResponder.respondInvalidParam(context)
            return@runSafely true
        }
        val bizType: String? = param.getString("bizType")
        val operation: String? = param.getString("operation")

        if (bizType.isNullOrEmpty()) {
            AIGCRepo.reportUploadStage(
                "uploadPagVideo",
                mapOf("code" to 2, "message" to "参数无效")
            )

            JsApiResponder.respondInvalidParam(context)
            return@runSafely true
        }
        when (bizType) {
            "aigc" -> {
                if (operation == "upload") {
                    // exportToLocal reads this flag only when its synthesis finishes. An abort
                    // that arrives while the local export is still running therefore makes that
                    // export delete its file.
                    AIGCRepo.sessionId = "upload"
                    handleAigcUpload(event, context, bizType)
                } else if (operation == "abort") {
                    AIGCRepo.sessionId = "abort"
                    // Cancels by the path that uploadVideo stored, not by anything in this
                    // request's params.
                    abortUpload(context)
                } else {
                    JsApiResponder.respondInvalidParam(context)
                }
            }

            "aigcVideo" -> {
                if (operation == "upload") {
                    AIGCRepo.sessionId = "upload"
                    handleAigcVideoUpload(event, context, bizType)
                } else if (operation == "abort") {
                    AIGCRepo.sessionId = "abort"
                    abortUpload(context)
                } else {
                    JsApiResponder.respondInvalidParam(context)
                }
            }

            else -> JsApiResponder.respondInvalidParam(context)
        }
        true
    }

    /**
     * Installed only on the watermark coroutine. An exception thrown there is logged as a warning
     * and goes no further.
     */
    class CoroutineErrorHandler(errorKey: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(errorKey),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logWarning("aigcVideoUpload error: $exception")
        }

    }

    /**
     * Reads the video's size on the calling thread and builds a watermark that fits inside it. The
     * watermark's top-left corner is placed so the mark sits 12dp in from the right and bottom
     * edges. Processing then runs on Dispatchers.Default, and on success the output is saved to
     * the gallery under fileId.
     */
    private fun addWatermarkAndSaveToLocal(filePath: String, fileId: String) {
        val view = FansPlayerViewWaterMarkCreator.createWaterMarkView(AppContextHolder.getBaseContext())
        val videoInfo = VideoUtils(filePath)
        val videoWidth = videoInfo.getWidth()
        val videoHeight = videoInfo.getHeight()
        val logoImage = createWatermarkBitmap(view,videoWidth)
        // The margin in px is 12dp rounded to the nearest pixel. At density 3 that is 36.5,
        // truncated to 36. A 1080px-wide video with a 126px logo gives x = 1080 − 126 − 36 = 918.
        val x = (videoWidth - logoImage.width) - (12 * AppContextHolder.getBaseContext().resources.displayMetrics.density + 0.5).toInt()
        val y = videoHeight - logoImage.height - (12 * AppContextHolder.getBaseContext().resources.displayMetrics.density + 0.5).toInt()
        // Released once the dimensions are read, before processing opens the same file.
        videoInfo.release()

        // CoroutineExceptionHandler is passed as its Key companion, so this element takes the
        // handler slot in the coroutine context.
        val handler = CoroutineErrorHandler(CoroutineExceptionHandler)
        (MainScope() + CoroutineName("aigcVideoUpload")).launch(Dispatchers.Default + handler) {

            val processor = APMVideoProcessor(AppContextHolder.getBaseContext(), filePath)

            // 水印参数
            // 1. 左上角的x坐标比例
            // 2. 左上角的y坐标比例
            // 3. 水印图片
            processor.addMark(x.toFloat()/videoWidth, y.toFloat()/videoHeight, logoImage)
            // When parse returns null, the processor is given the addMusic call below. All
            // configuration, addMark included, happens before prepare.
            val mediaInfo = MediaInfo.parse(2, filePath)
            if(mediaInfo == null) {
                processor.addMusic("", false)
            }
            // prepare must follow all configuration and come before the processor call.
            processor.prepare()
            processor.processor(object : APMVideoProcessor.Callback {
                // No JS reply is sent here, because the upload success reply went out before
                // watermarking began.
                override fun onFail(errorCode: Int, errorMessage: String?) {
                    AIGCRepo.reportUploadStage("videoUpload", param = mapOf("code" to 3, "message" to "processor fail"))
                    AIGCRepo.endFetchStage("video_upload",1004,0,
                            data = mapOf("message" to "processor fail"))
                }

                override fun onProgress(progress: Int) {
                    logDebug("UploadPagVideoHandler","processor progress: $progress")
                }

                // Saves the processed output path, not the original filePath, and binds it to the
                // fileId captured at launch.
                override fun onSuccess(videoFile: String) {
                    AIGCRepo.reportUploadStage("videoUpload", param = mapOf("code" to 0, "message" to "success"))
                    AIGCRepo.endFetchStage("video_upload",0,0)
                    saveVideoToGallery(videoFile,fileId)
                }
            })

        }
    }

    /**
     * Looks up the uploader by sessionTag, which holds the last path passed to uploadVideo, and
     * cancels it if one exists. The reply is always success and echoes that tag, even when nothing
     * was found to cancel.
     */
    private fun abortUpload(context: H5BridgeContext?) {
        val param = JSONObject()
        val mediaAssertUploader = FileUploadManager.INSTANCE.getMediaAssertUploader(AIGCRepo.sessionTag)
        mediaAssertUploader?.cancel()
        param["filePath"] = AIGCRepo.sessionTag
        JsApiResponder.respondSuccess(context, param)
    }

    private fun handleAigcUpload(event: H5Event, context: H5BridgeContext?, bizType: String) {
        // A retry with a non-empty sessionTag skips synthesis and re-uploads the file from the
        // earlier attempt. A missing or false isRetry, or an empty tag, takes the full path below.
        if (event.param.containsKey("isRetry")) {
            val isRetry = event.param.getBoolean("isRetry")
            if (isRetry) {
                if (!AIGCRepo.sessionTag.isNullOrEmpty()) {
                    FileUploadManager.INSTANCE.uploaderManager?.cancelUpload(AIGCRepo.sessionTag)
                    uploadVideo(context, AIGCRepo.sessionTag!!, bizType)
                    return
                }
            }
        }
        // Cleared so a stale path is not the retry or abort target while a new synthesis runs.
        // uploadVideo sets it again.
        AIGCRepo.sessionTag = null
        val pagTemplate = AIGCRepo.pagTemplate
        if (pagTemplate == null) {
            AIGCRepo.reportUploadStage(
                "pagExport",
                mapOf("code" to 3, "message" to "pagTemplate is null")
            )
            JsApiResponder.respondFailure(context)
            return
        }
        // This stage is ended with zero cost before the export starts.
        AIGCRepo.endFetchStage("video_export_total",0,0)
        AIGCRepo.reportUploadStage("pagExport")

        val pagFile = PagTemplate.generatePagFile(pagTemplate)
        if (pagFile == null) {
            AIGCRepo.reportUploadStage(
                "pagExport",
                mapOf("code" to 3, "message" to "pagFile is null")
            )
            AIGCRepo.endFetchStage("video_export",1001,0,
            data = mapOf("message" to "pagFile is null"))
            JsApiResponder.respondFailure(context)
            return
        }

        // Creates a fresh MainScope on each call and never cancels it here. The synthesis and its
        // callbacks run on Dispatchers.Default.
        val scope = MainScope() + CoroutineName("UploadPagVideoHandler")
        scope.launch(Dispatchers.Default) {
            val beginTime = System.currentTimeMillis()
            val cacheDir = AppCacheDirs.cacheDirPath()
            val state = PagSynthesisState()
            // The lambda parameter shadows the outer `state`, so every branch tests the emitted
            // event, not the PagSynthesisState object.
            state.synthesize(pagFile, cacheDir, pagTemplate.audio?.url, "aigc", AIGCRepo.aigcPagTemplate?.aigcInitId) { state ->
                if (state is PagSynthesisEvent.AudioProcessing) {
                    logDebug("UploadPagVideoHandler","AudioProcessing")
                } else if (state is PagSynthesisEvent.Failed) {
                    // The toast appears only in debug builds. The failure is always logged and
                    // answered with a failure reply.
                    if (AppContextHolder.isDebug) {
                        ToastUtil2.show(state.message)
                    }
                    state.cause?.printStackTrace()
                    MPLogger.event(
                        "video_generator_error",
                        mapOf("code" to "-1000", "message" to state.message)
                    )
                    AIGCRepo.endFetchStage("video_export",1002,System.currentTimeMillis() - beginTime,
                        data = mapOf("code" to 1002, "message" to state.message))
                    JsApiResponder.respondFailure(context)
                } else if (state is PagSynthesisEvent.Finished) {
                    AIGCRepo.reportUploadStage(
                        "pagExport",
                        param = mapOf("timeCost" to System.currentTimeMillis() - beginTime)
                    )
                    AIGCRepo.endFetchStage("video_export",0,System.currentTimeMillis() - beginTime)
                    exportToLocal()
                    uploadVideo(context, state.path, bizType)
                } else if (state == PagSynthesisEvent.Idle) {
                } else if (state is PagSynthesisEvent.ExportSuccess) {
                    logDebug("UploadPagVideoHandler","VideoExportSuccess")
                } else if (state == PagSynthesisEvent.Exporting) {
                    logDebug("UploadPagVideoHandler","VideoExporting")
                } else if (state is PagSynthesisEvent.Progress) {
                    reportProgress(state.value, false, null, status = "loading")
                }
            }
        }
    }

    /**
     * Same retry rule as handleAigcUpload. Otherwise it uploads the page-supplied videoPath
     * directly, with no synthesis. An empty or missing path gets an invalid-param reply.
     */
    private fun handleAigcVideoUpload(event: H5Event, context: H5BridgeContext?, bizType: String) {
        if (event.param.containsKey("isRetry")) {
            val isRetry = event.param.getBoolean("isRetry")
            if (isRetry) {
                if (!AIGCRepo.sessionTag.isNullOrEmpty()) {
                    FileUploadManager.INSTANCE.uploaderManager?.cancelUpload(AIGCRepo.sessionTag)
                    uploadVideo(context, AIGCRepo.sessionTag!!, bizType)
                    return
                }
            }
        }
        val videoPath = event.param.getString("videoPath")
        if (videoPath.isNullOrEmpty()) {
            AIGCRepo.reportUploadStage(
                "videoUpload",
                mapOf("code" to 2, "message" to "参数无效")
            )
            JsApiResponder.respondInvalidParam(context)
            return
        }
        uploadVideo(context, videoPath, bizType)
    }

    /**
     * Runs a second synthesis, with the extra true flag, into the cache dir to produce a copy for
     * the gallery. It returns early with no template, when the template contains a collection, or
     * when no file is generated.
     */
    private fun exportToLocal() {
        AIGCRepo.reportUploadStage("pagExportLocal")
        val pagTemplate = AIGCRepo.pagTemplate ?: return
        // 包含集合时，不导出到本地
        if (pagTemplate.bizParams?.containsCollection == true) {
            return
        }
        val pagFile = PagTemplate.generatePagFile(pagTemplate, true) ?: return
        val scope = MainScope() + CoroutineName("exportToLocal")
        scope.launch(Dispatchers.Default) {
            val file = File(AppCacheDirs.cacheDirPath())
            val beginTime = System.currentTimeMillis()
            PagSynthesisState().synthesize(
                pagFile,
                file.path,
                pagTemplate.audio?.url,
                "aigc",
                AIGCRepo.aigcPagTemplate?.aigcInitId
            ) { state ->
                if (state is PagSynthesisEvent.AudioProcessing) {
                } else if (state is PagSynthesisEvent.Failed) {
                } else if (state is PagSynthesisEvent.Finished) {
                    // sessionId is read when this export finishes, not when it starts. A later
                    // abort therefore discards the file instead of saving it.
                    if (AIGCRepo.sessionId == "abort") {
                        FileUtils2.deleteFile(state.path)
                    } else {
                        ImageKtUtils.bindContentId(state.path, pagTemplate.fileId ?: "")
                        FileUtils2.insertVideo(
                            state.path,
                            "Fans", FileUtils2.fileNameOf(state.path), "video/*"
                        )
                    }
                    // Reported after both the delete and the save branches, with the same path and
                    // elapsed time.
                    AIGCRepo.reportUploadStage(
                        "pagExportLocal",
                        param = mapOf(
                            "filePath" to state.path,
                            "timeCost" to System.currentTimeMillis() - beginTime
                        )
                    )
                } else if (state == PagSynthesisEvent.Idle) {
                } else if (state is PagSynthesisEvent.ExportSuccess) {
                } else if (state == PagSynthesisEvent.Exporting) {
                }
            }
        }
    }

    /**
     * Renders the view and scales it to 14dp high, keeping the aspect ratio. If that width plus
     * the 12dp margin exceeds maxWidth, the width becomes maxWidth minus the margin and the height
     * follows the ratio. At density 3, a 300×100 view gives a width of 42·300/100 = 126 and a
     * height of 42. With maxWidth 150, 126 + 36 > 150, so the result is 114×38.
     */
    private fun createWatermarkBitmap(view:View,maxWidth: Int): Bitmap {
        val watermarkBitmap = ImageUtils.viewToBitmap(view)
        val watermarkWidth = (14 * AppContextHolder.getBaseContext().resources.displayMetrics.density + 0.5).toInt() * watermarkBitmap.width / watermarkBitmap.height
        val width = if (watermarkWidth + (12 * AppContextHolder.getBaseContext().resources.displayMetrics.density + 0.5).toInt() <= maxWidth) watermarkWidth else maxWidth - (12 * AppContextHolder.getBaseContext().resources.displayMetrics.density + 0.5).toInt()
        val height = watermarkBitmap.height * width / watermarkBitmap.width
        return Bitmap.createScaledBitmap(watermarkBitmap, width, height, true)
    }

    /**
     * Binds the content id before inserting, so the gallery entry is tied to the uploaded fileId.
     */
    private fun saveVideoToGallery(filePath: String, fileId: String) {
        ImageKtUtils.bindContentId(filePath,fileId)
        FileUtils2.insertVideo(filePath,"Fans", FileUtils2.fileNameOf(filePath), "video/*")
    }

    /**
     * Records the path as the retry and abort target, then gets the uploader for that path. If
     * that uploader has already completed, it replies at once from the stored result. Otherwise it
     * attaches listeners and starts the upload. The size is reported in MB: 5,242,880 bytes gives
     * "5.0".
     */
    private fun uploadVideo(context: H5BridgeContext?, filePath: String, bizType: String) {
        AIGCRepo.sessionTag = filePath

        val param = JSONObject()
        val mediaAssertUploader = FileUploadManager.INSTANCE.getMediaAssertUploader(filePath)
        AIGCRepo.reportUploadStage("videoUpload")
        val localFile = File(filePath)
        AIGCRepo.endFetchStage("videoUploadSize",0,0,
            data = mapOf("size" to (localFile.length() / 1024f / 1024f).toString()))
        val startTime = System.currentTimeMillis()
        if (mediaAssertUploader == null) {
            AIGCRepo.reportUploadStage(
                "videoUpload",
                mapOf("code" to 3, "message" to "mediaAssertUploader is null")
            )
            AIGCRepo.endFetchStage("video_upload",1003,System.currentTimeMillis() - startTime,
                    data = mapOf("message" to "mediaAssertUploader is null"))
            JsApiResponder.respondFailure(context)
        } else {
            // An upload that already finished is answered without starting again. This branch ends
            // no "video_upload" stage, unlike onUploadFinished.
            if (mediaAssertUploader.state == MediaAssetUploader.State.COMPLETED) {
                if (mediaAssertUploader.error == null) {
                    fileId = mediaAssertUploader.fileId
                    reportProgress(100, true, filePath, status = "success")
                    param["fileId"] = mediaAssertUploader.fileId
                    AIGCRepo.reportUploadStage("jsCallback", param)
                    JsApiResponder.respondSuccess(context, param)
                    if(bizType == "aigcVideo"){
                        addWatermarkAndSaveToLocal(filePath, fileId)
                    }
                    AIGCRepo.endSession()
                } else {
                    val errorMsg = mediaAssertUploader.error?.message ?: "上传失败"
                    AIGCRepo.reportUploadStage(
                        "videoUpload",
                        mapOf("code" to 16, "message" to errorMsg)
                    )
                    JsApiResponder.respondError(context, 16, errorMsg)
                }
            } else {
                // Passes this handler so upload progress maps into the 70–100 band.
                mediaAssertUploader.setProgressListener { onUploadProgress(this, filePath, it) }
                // The param object captured here receives fileId once the upload completes.
                mediaAssertUploader.addCompleteListener {
                    onUploadFinished(
                        null,
                        mediaAssertUploader,
                        filePath,
                        param,
                        startTime,
                        context,
                        bizType,
                        it
                    )
                }
                mediaAssertUploader.start() //开始异步上传
            }
        }
    }

    /**
     * Called by the complete listener, with `it` as the finished uploader. On success it pushes
     * progress to 100, replies with the fileId, and adds a watermarked gallery copy for
     * "aigcVideo" before ending the session. On failure it replies with code 16 and the uploader's
     * message, or a default message.
     */
    private fun onUploadFinished(
        handler: UploadPagVideoHandler?,
        mediaAssertUploader: MediaAssetUploader,
        filePath: String,
        param: JSONObject,
        startTime: Long,
        context: H5BridgeContext?,
        bizType: String,
        it: MediaAssetUploader
    ) {
        if (it.error == null) {
            fileId = mediaAssertUploader.fileId

            reportProgress(100, true, filePath, status = "success")
            param["fileId"] = it.fileId
            AIGCRepo.reportUploadStage("jsCallback", param)
            AIGCRepo.endFetchStage("video_upload",0,System.currentTimeMillis() - startTime)
            JsApiResponder.respondSuccess(context, param)
            if(bizType == "aigcVideo"){
                addWatermarkAndSaveToLocal(filePath, fileId)
            }
            AIGCRepo.endSession()
        } else {
            // Used only when the uploader's error carries no message.
            val defaultErrMsg = "上传失败"
            val msg = it.error?.message ?: defaultErrMsg
            AIGCRepo.reportUploadStage("videoUpload", param = mapOf("code" to 16, "message" to msg))
            AIGCRepo.endFetchStage("video_upload",16,System.currentTimeMillis() - startTime,
                data = mapOf("message" to msg))
            JsApiResponder.respondError(context, 16, msg)
        }
    }

    /**
     * Maps stage progress onto one bar. Synthesis uses 0–70, so 80 becomes 56. Upload uses 70–100,
     * so 50 becomes 85. A value below progressValue is dropped, while an equal one is sent again.
     */
    fun reportProgress(progress: Int, uploaded: Boolean = false, filePath: String? = null, status: String = "loading") {
        var outProgress = progress.toDouble()
        if (uploaded) {
            // 压缩进度分配70%，上传分配30%
            outProgress = 70 + progress * 0.3
        } else {
            // 压缩
            outProgress = progress * 0.7
        }
        if (progressValue > outProgress) {
            return
        }
        progressValue = outProgress
        // The broadcast is posted to the UI thread because progress can arrive on background
        // threads.
        ThreadUtils.runOnUiThread { broadcastProgress(outProgress, filePath, this, status) }
    }

    /**
     * Sends a local broadcast with the progress truncated to an int, so 85.9 becomes 85. It
     * carries the path, the handler's current fileId (empty until upload success) and the status.
     */
    fun broadcastProgress(
        progress: Double,
        filePath: String?,
        handler: UploadPagVideoHandler,
        status: String
    ) {
        val intent = Intent()
        intent.action = "uploadPagVideoProgress"
        intent.putExtra("progress", progress.toInt())
        intent.putExtra("filePath", filePath)
        intent.putExtra("fileId", handler.fileId)
        intent.putExtra("status", status)
        LocalBroadcastManager.getInstance(AppContextHolder.getBaseContext())
            .sendBroadcast(intent)
        logDebug("UploadPagVideoHandler","upload_progress:$progress")
    }

    /**
     * Always reached with `this` from uploadVideo. A null handler would throw at the !!.
     */
    private fun onUploadProgress(
        handler: UploadPagVideoHandler?,
        filePath: String,
        progress: Int
    ) {
        handler!!.reportProgress(progress, true, filePath, status = "loading")
    }

    companion object
}
