/*
 * Downloads a UXR package's pending files, either a full package or a patch, as one batch of up to
 * three concurrent URLSession downloads, and turns that callback-driven batch into a suspend call.
 * Each download function suspends inside coroutineScope until the file with the last index
 * completes, or until the batch-failure listener resumes it with an exception. Progress is built
 * from the shared downloadedSize counter plus the bytes of the file in flight and goes out through
 * notifyProgressChange. Full-package timing is sent through loaderCallback, and errors that escape
 * are handed to loadErrorHandler on the main thread.
 */
package com.beldanex.fans.biz.uxr

import com.beldanex.fans.biz.uxr.DownloadCallback
import com.beldanex.fans.remas.URLSession
import com.beldanex.fans.util.logDebug
import download.BasicFile
import download.DownloadProgress
import download.DownloadResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import report.ArEventReporter
import task.SessionTask

/**
 * Callback state (downloadedSize, downloadTask, startTime) is shared by every file in a batch, so
 * download callbacks read and write the same counters.
 */
class UxrPackageLoader {
    /**
     * 包的远程信息
     */
    private var packageInfo: PackageInfo? = null

    /**
     * 进度回调
     */
    var onProgress: ((totalNum: Int, totalSize: Long) -> Unit)? = null

    /**
     * 上报回调
     */
    var loaderCallback: IRemoteLoaderCallback? = null

    /**
     * 当前下载任务
     */
    private var downloadTask: SessionTask? = null

    /**
     * 下载文件上下文
     */
    private var uxrContext: UxrContext? = null

    /**
     * 已下载完成的文件大小
     */
    private var downloadedSize = 0L

    /**
     * 下载总大小
     */
    private var totalSize = 1L

    /**
     * 自定义异常处理：
     *      当绑定的协程作用域内的子协程内非CancellationException抛出异常且该子协程没有异常处理时，
     *      会回调向上传播到父协程，直到发现父协程存在异常处理。所以该异常处理绑定到协程作用域即可，
     *      触发后将在主线程回调异常信息。
     */
    private class ExceptionHandler(
        private val loader: UxrPackageLoader
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * GlobalScope with Dispatchers.Main.immediate puts loadErrorHandler on the main thread
         * whatever thread failed, and a job that is not a child of the failed scope does not die
         * with it.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                loadErrorHandler(loader, exception)
            }
        }
    }

    /**
     * 下载全量包
     */
    private suspend fun downloadPackage() = coroutineScope {
        // The continuation is resumed only by the last-index completion or by the failure
        // listener, so the caller stays suspended for the whole batch.
        suspendCoroutine<Unit> { con ->
            launch {
                // 远程包大小为0时按1计算，避免进度计算除0
                val packageSize = packageInfo?.size?.takeIf { it != 0L } ?: 1L
                // The formatted total is used only for the final "size/size" progress label.
                val sizeText = formatSize(packageSize)
                val files: ArrayList<BasicFile> = uxrContext!!.pendingFiles
                // 计算包的大小
                val count = files.size
                // Despite its name this sums file sizes; for files of 10, 20 and 30 bytes
                // onProgress gets (3, 60).
                var totalElapsed = 0L
                for (file in files) {
                    totalElapsed += file.size
                    // Every file is tagged with a report scope built from getCacheKey, so its
                    // download events are reported under this package.
                    file.scope = ArEventReporter.reportScope(getCacheKey())
                }
                onProgress?.invoke(count, totalElapsed)

                logDebug("-uxr-", "开始下载文件: $files, $packageSize")

                // Holds the start time of the PackageFile download until completion, when it is
                // overwritten with the elapsed milliseconds.
                var startTime = 0L
                downloadTask = URLSession.downloadBatch(
                    urlSession = UrlSessionProvider.get(),
                    downloads = files,
                    callback = object : DownloadCallback {
                        override fun onStart(index: Int, file: BasicFile) {
                            if (file is PackageFile) {
                                startTime = System.currentTimeMillis()
                            }
                        }

                        override fun onProgress(index: Int, file: BasicFile, progress: DownloadProgress) {
                            // Finished files count through downloadedSize, and only the reporting
                            // file's receivedBytes are added on top.
                            val downloaded = downloadedSize + progress.receivedBytes
                            val speed = progress.speed
                            // Progress is pushed only when speed is positive, because
                            // calculateProgress also takes the speed.
                            if (speed > 0) {
                                val pair = calculateProgress(downloaded, packageSize, speed)
                                notifyProgressChange(pair.first, pair.second)
                            }
                        }

                        override fun onCompleted(index: Int, file: BasicFile, result: DownloadResult?) {
                            logDebug("-uxr-", "onCompleted UxrRes:$result")
                            // A null result is ignored entirely: no size is added, no progress is
                            // sent and the continuation is not resumed.
                            if (result == null) {
                                return
                            }
                            if (file is PackageFile) {
                                // The same elapsed value is reported as both "tc" and
                                // "download_tc", with type "1" and the remote version, or "0" when
                                // unknown.
                                startTime = System.currentTimeMillis() - startTime
                                loaderCallback?.report(
                                    mapOf(
                                        "tc" to startTime.toString(),
                                        "type" to "1",
                                        "remote_version" to (packageInfo?.version ?: "0"),
                                        "download_tc" to startTime.toString()
                                    )
                                )
                            }
                            // The match is by equality, and it copies the local path and real name
                            // onto the entry the caller holds in pendingFiles.
                            val target = files.firstOrNull { it == file }
                            if (target != null) {
                                target.localPath = result.localPath
                                target.realName = result.realName
                            }
                            downloadedSize += file.size
                            // Integer percent: with 50 of 200 bytes done, 50*100/200 gives 25. The
                            // Long product is computed before dividing.
                            notifyProgressChange((downloadedSize * 100 / packageSize).toInt(), null)
                            // The end of the batch is detected from the completed file's index,
                            // not from a count of completions.
                            if (index >= files.size - 1) {
                                // The final update forces 100 percent with a label like "X/X" and
                                // an empty second part.
                                notifyProgressChange(100, Pair("$sizeText/$sizeText", ""))
                                con.resume(Unit)
                            }
                        }
                    },
                    maxConcurrentDownloads = 3
                )
                downloadTask?.setBatchFailedListener { file, code, msg ->
                    logDebug("-uxr-", "setBatchFailedListener code:$code, msg:$msg")
                    // Code 28 is surfaced as NoSpaceException so callers can handle it apart from
                    // the generic download failure.
                    if (code == 28) {
                        con.resumeWithException(NoSpaceException())
                    } else {
                        con.resumeWithException(Exception("URLSession 下载失败 $file"))
                    }
                }
                // The download starts only after the failure listener is attached, so an early
                // failure still reaches the continuation.
                downloadTask?.start()
            }
        }
    }

    /**
     * 下载补丁包
     */
    private suspend fun downloadPackageWithPatch() = coroutineScope {
        // Works like the full-package download, except that percentages use totalSize rather than
        // the remote package size.
        suspendCoroutine<Unit> { con ->
            launch {
                val files: ArrayList<BasicFile> = uxrContext!!.pendingFiles
                var startTime = 0L
                var patchTc = 0L
                var patchFile: PatchFile? = null
                downloadTask = URLSession.downloadBatch(
                    urlSession = UrlSessionProvider.get(),
                    downloads = files,
                    callback = object : DownloadCallback {
                        override fun onStart(index: Int, file: BasicFile) {
                            // Timing starts for either a PackageFile or a PatchFile, so patchTc
                            // measures from the latest such start.
                            if (file is PackageFile || file is PatchFile) {
                                startTime = System.currentTimeMillis()
                            }
                        }

                        override fun onProgress(index: Int, file: BasicFile, progress: DownloadProgress) {
                            val downloaded = downloadedSize + progress.receivedBytes
                            val speed = progress.speed
                            if (speed > 0) {
                                // totalSize defaults to 1, which keeps the division in
                                // calculateProgress non-zero until it is set.
                                val pair = calculateProgress(downloaded, totalSize, speed)
                                notifyProgressChange(pair.first, pair.second)
                            }
                        }

                        override fun onCompleted(index: Int, file: BasicFile, result: DownloadResult?) {
                            logDebug("-uxr-", "onCompleted UxrRes:$result")
                            if (result == null) {
                                return
                            }
                            if (file is PackageFile || file is PatchFile) {
                                patchTc = System.currentTimeMillis() - startTime
                            }
                            val target = files.firstOrNull { it == file }
                            if (target != null) {
                                target.localPath = result.localPath
                                target.realName = result.realName
                            }
                            downloadedSize += file.size
                            // Example: with totalSize 400 and 100 bytes done this reports 25; the
                            // percentage is not clamped at 100.
                            notifyProgressChange((downloadedSize * 100 / totalSize).toInt(), null)
                            (target as? PatchFile)?.let {
                                patchFile = it
                            }
                            // Unlike the full download, no forced 100-percent update with a size
                            // label is sent before resuming.
                            if (index >= files.size - 1) {
                                con.resume(Unit)
                            }
                        }
                    },
                    maxConcurrentDownloads = 3
                )
                downloadTask?.setBatchFailedListener { file, code, msg ->
                    logDebug("-uxr-", "setBatchFailedListener code:$code, msg:$msg")
                    if (code == 28) {
                        con.resumeWithException(NoSpaceException())
                    } else {
                        con.resumeWithException(Exception("URLSession 下载失败 $file"))
                    }
                }
                // The listener is registered before start so that failures resume the suspended
                // caller with an exception.
                downloadTask?.start()
            }
        }
    }
}
