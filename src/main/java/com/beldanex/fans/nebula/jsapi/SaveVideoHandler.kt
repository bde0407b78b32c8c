/*
 * Saves a video from a JS bridge call to the device gallery. handleEvent checks the "url" param.
 * For http or https URLs it downloads the file through the session downloader and hands the local
 * path to saveVideo; for any other URI it passes the URI's path straight to saveVideo. saveVideo
 * asks for storage write permission before it inserts the file and replies. Bad input gets an
 * invalid-param reply, and a denied permission or failed download gets a failure reply.
 */
package com.beldanex.fans.nebula.jsapi

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageKtUtils
import com.beldanex.fans.util.ToastUtil2
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback

class SaveVideoHandler : JsApiHandler {

    companion object

    /**
     * The download starts at once. DownloadListener calls onUrl with the finished file's local
     * path, or calls fallback when no path came back.
     */
    private fun downloadVideo(url: String, onUrl: (String) -> Unit, fallback: () -> Unit ) {
        DefaultSessionHolder.get().download(DownloadFile(url), DownloadListener( fallback, onUrl)).start()
    }

    @SuppressLint("CheckResult")
    private fun saveVideo(
        context: H5BridgeContext?,
        url: String?,
        params: JSONObject?,
    ) {
        val activity = context?.activity
        // With no url or no FragmentActivity, the caller gets invalid param and no permission
        // prompt is shown.
        if (!url.isNullOrEmpty() && activity != null && activity is FragmentActivity) {
            PermissionHelper.requestPermissions(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { granted ->
                if (granted) {
                    // The content binding happens only when "source" is exactly "aigc" and
                    // contentId is not blank, so other sources skip it.
                    val flowId = params?.getString("source")

                    val contentId = params?.getString("contentId")
                    // AIGC videos are linked to the content they were generated for
                    if (flowId == "aigc" && !contentId.isNullOrBlank()) {
                    ImageKtUtils.bindContentId(url,contentId)}

                    // The video is stored under "Fans" with a file name taken from the url, and
                    // the empty success reply is sent only after this insert.
                    FileUtils2.insertVideo(url, "Fans", FileUtils2.fileNameOf(url), "video/*" )
                    JsApiResponder.sendMessage(context, "")
                    ToastUtil2.show(activity.resources.getString(R.string.share_album_saved))
                } else
                     JsApiResponder.sendFailure(context)
            }
        } else {
            JsApiResponder.sendInvalidParam(context)
        }
    }

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean = EventGate.handle(event, context) {
        val params = event?.param
        if (params == null) {
            JsApiResponder.sendInvalidParam(context)
            return@handle true
        }

        // The safe cast turns a non-string url into null, so it is rejected like a missing one.
        val path = params["url"] as? String
        if (path.isNullOrEmpty()) {
            JsApiResponder.sendInvalidParam(context)
            return@handle true
        }

        val uri = Uri.parse(path)
        if (uri == null) {
            JsApiResponder.sendInvalidParam(context)
            return@handle true
        }

        val scheme = uri.scheme
        val filePath = uri.path
        if (filePath.isNullOrEmpty()) {
            JsApiResponder.sendInvalidParam(context)
            return@handle true
        }

        // Remote videos are downloaded first, local ones are saved directly
        if (scheme?.startsWith("http") == true) {
            downloadVideo( path, onUrl = { filePath -> saveVideo(context, filePath, params) },
                fallback = {  JsApiResponder.sendFailure(context) }
            )
        } else saveVideo(context, filePath, params)
        // The event counts as handled even when the reply was a failure or is still pending on the
        // download.
        true
    }

    // Hands the downloaded file's path on, or falls back when no file came back
    class DownloadListener(
        private val fallback: () -> Unit,
        private val onUrl: (String) -> Unit
    ) : DownloadCallback {
        override  fun onStart() {}

        override fun  onProgress(progress: DownloadProgress) {}

        override fun  onComplete(result: DownloadResult?) {
            // A null result or an empty localPath both lead to fallback, so the caller still gets
            // a failure reply.
            if (result  !=null && result.localPath.isNotEmpty())
                onUrl(result.localPath)
            else fallback()
        }
    }
}
