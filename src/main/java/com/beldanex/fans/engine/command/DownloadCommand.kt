/*
 * Downloads the file named by a request's URI and hands its local path back to the caller. run
 * reads uri, identifier, digest and extra from the request, builds a DownloadFile tagged with a
 * scene taken from the top activity, and starts a task on the shared default session. When the
 * task completes, it either adds localPath to the caller's own request object and returns it as
 * success, or reports failure code 1021 with the request's fields.
 */
package com.beldanex.fans.engine.command

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.biz.argallery.FansAREngineActivity
import com.beldanex.fans.biz.tab3.FansEngineActivity
import com.beldanex.fans.engine.EngineContainerActivity
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.logError
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback
import report.ArEventReporter
import config.RuleConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DownloadCommand : ActionHandler {

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        // Dispatchers.Main.immediate runs the block at once when already on the main thread;
        // otherwise it posts the block to the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val uri = data.getString("uri")
            val identifier = data.getString("identifier")
            val digest = data.getString("digest")
            val extra = data.getString("extra")


            // Rejects a null or empty uri with code 1002 before any download starts, which is what
            // keeps uri!! below from throwing.
            if (TextUtils.isEmpty(uri)) {
                callback.onError(1002, "参数无效")
                return@launch
            }


            val file = DownloadFile(uri!!)
            // Identifier and digest are set only when non-empty, so DownloadFile otherwise keeps
            // its own defaults.
            if (identifier != null && identifier.isNotEmpty()) {
                file.setFileId(identifier)
            }

            if (!TextUtils.isEmpty(digest)) {
                file.md5 = digest
            }

            // getSceneType can return null, and mapSceneType then receives null.
            file.logScene = ArEventReporter.mapSceneType(getSceneType())
            val session = DefaultSessionHolder.getSession()
            val task = session.createTask(file, object : DownloadCallback {

                override fun onStart() {}

                // Start and progress events are ignored, so the caller hears only the final
                // outcome.
                override fun onProgress(downloadProgress: DownloadProgress) {

                }

                override fun onComplete(downloadResult: DownloadResult?) {
                    if (downloadResult == null) {
                        logError("UnityEngineTag", "download fail. ${data.toJSONString()}")
                        // Report the failed request's fields back to the caller
                        val jo = JSONObject()
                        jo["uri"] = uri
                        if (identifier != null) {
                            jo["identifier"] = identifier
                        }
                        if (extra != null) {
                            jo["extra"] = extra
                        }
                        // The failure message is the identifier, or an empty string when none was
                        // given.
                        callback.onFailure(jo, 1021, identifier ?: "")
                    } else {
                        // Mutates the caller's data object, so the success payload carries every
                        // original field plus localPath.
                        data["localPath"] = downloadResult.localPath
                        callback.onSuccess(data)
                    }
                }
            },5)

            // Creating the task does not begin the transfer; the transfer begins only at this
            // call.
            task.start()

        }
    }


    // Scene type of the engine screen currently on top of the activity stack
    private fun getSceneType(): String? {
        // Checks the activity types in order (AR engine, gallery engine, then container). For the
        // container, the scene comes from its intent extra. Any other top activity yields null.
        val topActivity = ActivityStackManager.getInstance().topActivity
        var sceneType: String? = null
        if (topActivity is FansAREngineActivity) {
            sceneType = RuleConfigStore.arSceneType()
        } else if (topActivity is FansEngineActivity) {
            sceneType = "GALLERY_ROOM"
        } else if (topActivity is EngineContainerActivity) {
            val intent = topActivity.intent
            if (intent != null) {
                sceneType = intent.getStringExtra("loadingSceneType")
            }
        }
        return sceneType
    }
}
