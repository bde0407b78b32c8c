/*
 * Drives an AIGC resource fetch for the page through the shared AIGCRepo object, picking one of
 * three actions from the "type" parameter: abort, query or, by default, start a fetch. Every call
 * first logs its raw parameters under the event id, and each action logs its outcome the same way
 * before answering. Query reports a status string and a 0–100 progress value taken from the repo's
 * running download or from the template entity stored on disk. As a side effect it may restart,
 * resume or reset that work. Start replies once the request is issued, and progress is read back
 * through later query calls.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.aigc.AIGCInitImgRequest
import com.beldanex.fans.biz.aigc.AIGCRepo
import com.beldanex.fans.nebula.JsApiHandler

class FetchAIGCResourceHandler : JsApiHandler {
    /**
     * Sends the page a status and progress object and logs that same object under the event id, so
     * the log and the reply always match.
     */
    private fun reportProgress(
        id: String,
        progress: Int,
        status: String,
        context: H5BridgeContext?
    ) {
        val result = JSONObject()
        result["status"] = status
        result["progress"] = progress
        AIGCRepo.reportFetchWithId(id, "fetchAIGCResource", result)
        JsApiResponder.sendResult(context, result)
    }

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        return EventGate.safeHandle(event, context) {
            val h5Event = event!!
            val params = h5Event.param
            val repo = AIGCRepo

            repo.reportFetchWithId(h5Event.id, "fetchAIGCResource", params)
            if (params.containsKey("type") && params.getString("type") == "abort") {
                repo.abort()
                repo.reportFetchWithId(h5Event.id, "fetchAIGCResource", mapOf("type" to "abort"))
                JsApiResponder.sendSuccess(context, "")
            } else if (params.containsKey("type") && params.getString("type") == "query") {
                // a download is still running
                if (repo.isDownloading()) {
                    // While a download is running, its live progress is reported and the disk
                    // entry is not consulted.
                    reportProgress(h5Event.id, repo.getProgressFromStatus(), "loading", context)
                    return@safeHandle true
                }
                // query item
                val entity = repo.getDiskPagTemplate()
                val status = entity?.status
                val id = entity?.aigcInitId
                // An entity lacking a status or an aigcInitId counts as nothing fetched: status
                // none, progress 0.
                if (entity == null || status == null || status.isEmpty() || id == null || id.isEmpty()) {
                    reportProgress(h5Event.id, 0, "none", context)
                } else {
                    var progress = 0
                    var statusJs = "none"
                    // Status maps to the reply as follows. Loaded gives loading at 95 and
                    // downloads again. Loading gives loading at 30 and restarts download and
                    // polling. Success gives success at 100 unless the template file is gone.
                    // Failure gives failure at 0. Any other value keeps none at 0.
                    when (status.toString()) {
                        // 下载完成，未使用
                        "loaded" -> {
                            progress = 95
                            statusJs = "loading"
                            repo.reDownload(entity)
                        }
                        "loading" -> {
                            // restart download and polling
                            progress = 30
                            statusJs = "loading"
                            // The same stage report and session time as a new fetch are set, so
                            // the restarted work is timed from now.
                            repo.reportFetchStage("start_request", 0, 0)
                            repo.setSessionTime(System.currentTimeMillis())
                            repo.restartDownloadAndPolling(entity)
                        }
                        "success" -> {
                            val file = entity.pagTemplate
                            // A null pagTemplate falls through to the else branch and is reported
                            // as success; only a file known to be missing resets the repo and
                            // reports none.
                            if (file != null && !file.fileExits()) {
                                statusJs = "none"
                                repo.resetState()
                            } else {
                                progress = 100
                                statusJs = "success"
                                repo.storePag(entity, true)
                            }
                        }
                        "failure" -> {
                            statusJs = "failure"
                        }
                    }

                    reportProgress(h5Event.id, progress, statusJs, context)
                }
            } else {
                // checkBizId is the only required key; its absence is logged with code 2 and
                // answered as an invalid parameter.
                if (!params.containsKey("checkBizId")) {
                    // report error
                    repo.reportFetchWithId(
                        h5Event.id,
                        "fetchAIGCResource", mapOf("code" to 2, "msg" to "参数无效")
                    )
                    JsApiResponder.sendInvalidParam(context)
                } else {
                    // sceneCode falls back to IMAGE_TO_IMAGE when absent or null; the other fields
                    // stay null when absent and are passed on as null.
                    val sceneCode = params.getString("sceneCode") ?: "IMAGE_TO_IMAGE"
                    val styleCode = params.getString("styleCode")
                    val checkBizId = params.getString("checkBizId")
                    val nftId = params.getString("nftId")
                    val changePersonPosture = params.getBoolean("changePersonPosture") // default return null
                    val includeFace = params.getBoolean("includeFace")
                    // The stage report and session time are set before fetchAIGCImage so the
                    // request is timed from its start.
                    repo.reportFetchStage("start_request", 0, 0)
                    repo.setSessionTime(System.currentTimeMillis())
                    repo.fetchAIGCImage(AIGCInitImgRequest().also {
                        it.scene = sceneCode
                        it.styleCode = styleCode
                        it.checkId = checkBizId
                        it.nftId = nftId
                        it.changePersonPosture = changePersonPosture
                        it.includeFace = includeFace
                    })
                    // Success is sent as soon as fetchAIGCImage returns.
                    repo.reportFetchWithId(h5Event.id, "fetchAIGCResource", mapOf("type" to "fetch"))
                    JsApiResponder.sendSuccess(context, "")
                }
            }
            true
        }
    }

    companion object
}
