/*
 * Turns a download callback into a suspended coroutine. Progress at or above the patch size is
 * added to the loader's earlier redownload count and reported through the loader. Completion
 * either resumes with the new path and checksum written into the DownloadFile, or fails with an
 * exception.
 */
package com.beldanex.fans.biz.uxr

import com.beldanex.fans.util.logDebug
import downloadmodel.DownloadFile
import downloadmodel.DownloadProgress
import downloadmodel.DownloadResult
import download.DownloadCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RedownloadListener(
    private val patchSize: Long,
    private val loader: UxrPackageLoader,
    private val continuation: Continuation<Unit>,
    private val downloadFile: DownloadFile
) : DownloadCallback {
    override fun onStart() {
        logDebug("-uxr-", "redownload start")
    }

    override fun onProgress(progress: DownloadProgress) {
        if (progress.downloaded < patchSize) {
            return
        }
        // The count combines both downloads, e.g. redownloadTc 500 plus 200 downloaded gives 700,
        // measured against loader.totalSize.
        val tc = loader.redownloadTc + progress.downloaded
        val totalCount = progress.totalCount
        // Progress is reported only while the callback gives a positive total count.
        if (totalCount > 0) {
            val (progress, size) = loader.buildProgress(tc, loader.totalSize, totalCount)
            loader.notifyProgressChange(progress.toInt(), size)
        }
    }

    override fun onCompleted(result: DownloadResult?) {
        logDebug("-uxr-", "redownload onCompleted UxrRes:$result")
        val pendingTask = loader.pendingTask
        // 状态码 28 表示磁盘空间不足
        if (pendingTask?.statusCode() == 28) {
            continuation.resumeWithException(NoSpaceException())
            return
        }
        if (result == null) {
            continuation.resumeWithException(Exception("URLSession 下载失败 $downloadFile"))
            return
        }
        // The caller's DownloadFile is updated in place, so after resuming it holds the new file.
        downloadFile.path = result.path
        downloadFile.cacheKey = result.checksum
        continuation.resume(Unit)
    }

}
