/*
 * Starts a batch download of the loader's pending files, reporting their count and summed size
 * before the task starts, and hands completion and cancellation to the given continuation.
 */
package com.beldanex.fans.biz.uxr

import com.beldanex.fans.util.logDebug
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import report.ArEventReporter

internal suspend fun UxrPackageLoader.downloadPackageWithPatchStep(
    customResourceTc: Ref.LongRef,
    downloadTc: Ref.LongRef,
    con: Continuation<Unit>,
    patchFile: Ref.ObjectRef<PatchFile>
) {
    // A missing or zero package size falls back to 1
    totalSize = packageInfo?.getPackageSize()?.takeIf { it != 0L } ?: 1L
    formatSize = totalSize
    val pendingFiles = uxrContext!!.getPendingFiles()
    val fileCount = pendingFiles.size
    var totalFileSize = 0L

    // Adds up the file sizes for the progress report and tags each file with report info built
    // from cacheKey.
    pendingFiles.forEach {
        totalFileSize += it.getFileSize()
        it.setReportInfo(ArEventReporter.createReportInfo(cacheKey))
    }
    onProgress?.invoke(fileCount, totalFileSize)
    logDebug("-uxr-", "开始下载文件: $pendingFiles, $totalSize")
    downloadTask = UrlSessionProvider.getSession()
        .createBatchTask(pendingFiles, PatchDownloadCallback(customResourceTc, this, downloadTc, pendingFiles, con, patchFile), 3)
    // The cancel handler is attached before start, so a cancellation during the download reaches
    // the continuation.
    downloadTask?.setCancelHandler(OnCancelHandler(con))
    downloadTask?.start()

}
