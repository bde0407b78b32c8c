/*
 * Suspends the caller until one redownload finishes. The task is stored in pendingTask before it
 * starts, so the listener can read its status code when it completes.
 */
package com.beldanex.fans.biz.uxr

import downloadmodel.DownloadFile
import kotlin.coroutines.suspendCoroutine

/**
 * 重新下载文件，下载回调结束后才返回
 */
internal suspend fun UxrPackageLoader.redownloadFile(downloadFile: DownloadFile, patchSize: Long) {
    suspendCoroutine<Unit> { continuation ->
        val session = UrlSessionProvider.instance.session()
        pendingTask =
            session.createTask(
                downloadFile,
                RedownloadListener(patchSize, this, continuation, downloadFile),
                3
            )
        pendingTask?.start()
    }
}
