/*
 * Downloads a cloud file to a local path synchronously by wrapping the callback-based multimedia
 * file service in a coroutine that blocks the calling thread. runBlocking hosts a suspendCoroutine
 * whose continuation is handed to the download callback. The finished or error callback then
 * resumes it, so downloadFile either returns normally or rethrows a Throwable. While the wait is
 * in progress, per-file progress is forwarded to the caller's callback.
 */
package com.beldanex.fans.biz.tab3

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq
import com.alipay.multimedia.widget.utils.AppUtils
import com.beldanex.siref.EngineDelegate
import kotlinx.coroutines.runBlocking
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class FansFileDownloader : EngineDelegate {
    /**
     * If the blocked thread is interrupted, runBlocking cancels its coroutine and throws
     * InterruptedException, which is why the method declares it.
     */
    @Throws(InterruptedException::class)
    override fun download(url: String, path: File, progressCallback: (Int) -> Unit) {
        runBlocking {
            // The continuation may be resumed only once, and the wait ends when the finished or
            // error callback resumes it.
            suspendCoroutine<Unit> { continuation ->
                val service: MultimediaFileService = AppUtils.getService(MultimediaFileService::class.java)
                service.downLoad(APFileReq().apply {
                    cloudId = url
                    savePath = path.absolutePath
                    timeout = 30000
                }, object : APFileDownCallback {
                    override fun onDownloadError(
                        task: APMultimediaTaskModel?,
                        rsp: APFileDownloadRsp?
                    ) {
                        "onDownloadError, code=${rsp?.retCode}"
                        // Resuming with an exception makes runBlocking, and so downloadFile, throw
                        // this Throwable. It carries the service's return code, which prints as
                        // null when rsp is null.
                        continuation.resumeWithException(Throwable("download error, code=${rsp?.retCode}"))
                    }

                    // Batch-progress and start events are ignored; only onDownloadProgress reaches
                    // progressCallback.
                    override fun onDownloadBatchProgress(
                        task: APMultimediaTaskModel?,
                        currBytes: Int,
                        totalBytes: Int,
                        currBatch: Long,
                        totalBatch: Long
                    ) {
                    }

                    override fun onDownloadStart(task: APMultimediaTaskModel?) {

                    }

                    override fun onDownloadFinished(
                        task: APMultimediaTaskModel?,
                        rsp: APFileDownloadRsp?
                    ) {
                        // Success needs both retCode 0 and a non-empty save path in the echoed
                        // request. For example, retCode 0 with a null savePath still falls through
                        // to the error below with code=0.
                        if (rsp?.retCode == 0) {
                            if (rsp.fileReq?.savePath?.isNotEmpty() == true) {
                                continuation.resume(Unit)
                                return
                            }
                        }
                        "onDownloadFinished, code=${rsp?.retCode}"
                        continuation.resumeWithException(Throwable("download error, code=${rsp?.retCode}"))
                    }

                    override fun onDownloadProgress(
                        task: APMultimediaTaskModel?,
                        progress: Int,
                        currBytes: Long,
                        totalBytes: Long
                    ) {
                        // The service's progress value is passed through unchanged.
                        progressCallback(progress)
                    }
                }, "fans")
            }
        }
    }
}
