/*
 * Runs one package load on a background thread. It first gets package metadata from the service's
 * cache or from a remote fetch, then builds a UxrContext that lists the files still to download.
 * It then downloads either a full package or a patch that is merged on the device, and finally
 * copies the package file into the cache path for its pid. Each waiting stage wraps a
 * callback-based DownloadTask or H5AppUpdater in runBlocking plus suspendCoroutine, so the stages
 * run strictly in order. State and progress go to loaderCallback on the main thread, and onFinish
 * reports merge start, success and error codes. packageInfo and uxrContext are set by fetchInfo
 * and read by every later stage and public property.
 */
/*
 * Batch download (URLSession):
 * Downloads a UXR package's pending files, either a full package or a patch, as one batch of up to
 * three concurrent URLSession downloads, and turns that callback-driven batch into a suspend call.
 * Each download function suspends inside coroutineScope until every file of the batch
 * completes, or until the batch-failure listener resumes it with an exception. Progress is built
 * from the shared downloadedSize counter plus the bytes of the file in flight and goes out through
 * notifyProgressChange. Full-package timing is sent through loaderCallback, and errors that escape
 * are handed to loadErrorHandler on the main thread.
 */
package com.beldanex.fans.biz.uxr

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.utils.HexStringUtil
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.engine.EngineHelper
import com.beldanex.fans.nebula.H5AppUpdater
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.URLSession
import com.beldanex.fans.remas.internal.task.RemasTask
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.SizeUtil
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEvent
import download.BasicFile
import download.DownloadProgress
import download.DownloadResult
import downloader.DownloadTask
import fileinfo.PackageFile
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import report.ArEventReporter
import task.SessionTask

class UxrPackageLoader(private val context: Context) {

    /**
     * Set by fetchInfo and stays null if the service returned nothing; in that case uxrContext is
     * never built, and the download and install stages then throw IllegalStateException.
     */
    private var packageInfo: PackageInfo2? = null
    private var uxrContext: UxrContext? = null

    private var downloadStartTime = 0L

    //下载包的总文件大小
    private var totalSize = 1L
    /**
     * Holds the task currently running so cancel can stop it; each download or redownload replaces
     * it.
     */
    private var downloadTask: DownloadTask? = null
    private var loadPageModel: UxrLoadPageModel? = null

    /**
     * Receives state changes, progress and the final timing report; every call to it is posted to
     * the main dispatcher.
     */
    var loaderCallback: ErrorCallback? = null

    /**
     * Returns at once and runs the pipeline in a coroutine. Any exception from a stage stops the
     * stages after it, and the handler turns it into onFinish(false, common_error, null).
     */
    fun load(
        type: String,
        bizId: String,
        cacheKey: String,
        pid: String?,
        previewId: String?
    ) {
        logDebug("-uxr-", "UxrPackageLoader load $type, $bizId, $pid, $previewId")
        val handler = CoroutineExceptionHandler { _, throwable ->
            logDebug("-uxr-", "load error: ${throwable.message}")
            onFinish?.invoke(false, UxrErrorCode.common_error.code, null)
        }

        scope.launch(Dispatchers.Main + handler) {
            // The stages run in sequence on IO because several of them block with runBlocking
            // while they wait for callbacks launched on Dispatchers.Main. Running them on Main
            // would block the very thread those callbacks need.
            withContext(Dispatchers.IO) {
                fetchInfo(type, bizId, previewId, pid)
                downloadImage(cacheKey)
                updateH5App()
                // When the fallback source's local package is a PatchFile, the patch flow is used:
                // the download is merged into a full package instead of being used as it is.
                if (uxrContext?.fallbackSource?.localPackage() is PatchFile) {
                    downloadPackageWithPatch()
                } else {
                    downloadPackage()
                }
                installPackage()
            }
        }
    }

    /**
     * The service cache is checked with bizId, or with an empty string when bizId is null. On a
     * miss, the remote fetch is given the version cached under pid, or null when pid is null.
     */
    private fun fetchInfo(
        type: String,
        bizId: String?,
        previewId: String?,
        pid: String?
    ) {
        notifyStateChange(State.fetching)
        //尝试获取本地缓存文件
        packageInfo = when {
            UxrManager.service().isCached(type, bizId ?: "") ->
                UxrManager.service().fetchLocal(type, bizId, previewId, null, null)

            else -> {
                val cacheFileVersion = pid?.let { PackageCache.cachedVersion(it) }
                logDebug(
                    "-uxr-",
                    "fetchInfo request: type=$type, bizId=$bizId, pid=$pid, cacheFileVersion=$cacheFileVersion, previewId=$previewId"
                )
                UxrManager.service().fetchRemote(
                    type,
                    bizId,
                    previewId,
                    cacheFileVersion
                )
            }
        }
        logDebug("-uxr-", "fetchInfo result:$packageInfo")
        // Everything below runs only when metadata came back. The package file is marked verified
        // and wrapped with its source URL. Its cache dir is the path cached for pid, or null when
        // pid is null or no path is cached.
        packageInfo?.let {
            val sourceUrl2 = it.url().also { sourceUrl ->
                logDebug("-uxr-", "服务端返回的差量包版本号 ${it.localVersion()}, 地址 $sourceUrl")
            }
            val packagePid2 = it.pid()
            val remoteVersion2 = it.remoteVersion()
            val fallbackSource2 = it.packageFile().apply { verified = true }.let { item ->
                UxrFileSet(item, sourceUrl2).apply {
                    setCacheDir(pid?.let { it1 -> PackageCache.cachedPath(it1) }
                        ?.let { it2 ->
                            File(it2)
                        })
                }
            }
            val dependencies2 = it.dependencies()
            uxrContext = UxrContext(
                packagePid2,
                remoteVersion2,
                fallbackSource2,
                dependencies2
            )
            uxrContext?.apply {
                // with_download is "0" without a fallback source, "2" for a patch and "1" for a
                // full package. local_version is always sent as "0".
                val packageWithDownload = when {
                    this.fallbackSource == null -> "0"
                    this.fallbackSource?.localPackage() is PatchFile -> "2"
                    else -> "1"
                }
                trackEvent(
                    "package_file",
                    mapOf(
                        "with_download" to packageWithDownload,
                        "local_version" to "0",
                        "remote_version" to it.remoteVersion(),
                        "scene_type" to type,
                        "id" to (bizId ?: "")
                    ),
                    trigger = "fensiliSpace"
                )
            }
            // A loading-page model is built only when a page version is present; downloadImage
            // uses it later.
            if (it.pageVersion() != null) {
                loadPageModel = UxrLoadPageModel().apply {
                    version = it.pageVersion()
                    urlList = it.urlList()
                    landscapeUrlList = it.landscapeUrlList()
                    textList = it.textList()
                }

            }
        }
    }

    /**
     * Also used as the key when installPackage stores the version in PackageCache.
     */
    val pageUrl: String
        get() = EngineHelper.encode(packageInfo?.pid().orEmpty())

    val newVersion: String
        get() = packageInfo?.newVersion().orEmpty()

    val fileName: String
        get() = packageInfo?.fileName().orEmpty()

    private var pendingTask: RemasTask? = null
    var onResult: ((result: JSONObject) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onProgress: ((progress: Int, time: Long) -> Unit)? = null
    var onFinish: ((merging: Boolean, errorCode: Int, result: Map<String, String>?) -> Unit)? =
        null
    var pageCacheKey: String? = null

    /**
     * Cached pending files count as 0 bytes. Text is returned only when the uncached total is at
     * least the package size. For example, with size 1000 and uncached files of 600 and 500, the
     * total of 1100 passes and is formatted into sizeFormat; with only 600 the result is null.
     */
    val sizeText: String?
        get() {
            uxrContext ?: return null
            val size = packageInfo?.size()?.toLong() ?: return null
            if (size <= 0) {
                return null
            }
            val localSize = uxrContext!!.pendingFiles.sumOf {
                if (DefaultSessionHolder.instance.isCached(it)) 0L else it.size()
            }
            if (localSize >= size) {
                val sizeFormat = packageInfo!!.sizeFormat().orEmpty()
                return sizeFormat.format(localSize.formatSize())
            }
            return null
        }

    /**
     * Blocks the caller until the full file has finished downloading. Progress adds patchSize to
     * the bytes downloaded, so the bar continues from the patch bytes already counted in
     * totalSize.
     */
    @Throws(InterruptedException::class)
    fun redownload(patchSize: Long, downloadFile: PackageFile) {
        runBlocking {
            suspendCoroutine<Unit> { continuation ->
                scope.launch(Dispatchers.Main) {
                    downloadTask = DownloadTask(context, listOf(downloadFile)) { downloaded, speed ->
                        val (progress, message) = computeProgress(patchSize + downloaded, totalSize, speed)
                        notifyProgressChange(progress, message)
                    }.apply {
                        start { continuation.resume(Unit) }
                    }
                }
            }
        }
    }

    /**
     * Downloads the pending files, merges the patch, and re-downloads the full file if the merge
     * fails. The download, merge and redownload times are each measured and reported, together
     * with their sum as tc.
     */
    private fun downloadPackageWithPatch() {
        val uxrContext = uxrContext ?: throw IllegalStateException("uxrContext is null")
        if (uxrContext.pendingFiles.isEmpty()) {
            logDebug("-uxr-", "没有需要下载的文件")
            return
        }
        notifyStateChange(State.downloading)
        var patchFile: PatchFile? = null
        var downloadTc = 0L
        var customResourceTc = 0L
        // Blocks this IO thread until the download's completion callback fires. patchFile is read
        // inside that callback, so it reflects the state after the download.
        runBlocking {
            suspendCoroutine<Unit> { continuation ->
                scope.launch(Dispatchers.Main) {
                    val files = this@UxrPackageLoader.uxrContext!!.pendingFiles
                    totalSize = files.sumOf { it.size() }
                    customResourceTc = System.currentTimeMillis()
                    downloadTask = DownloadTask(context, files) { downloaded, speed ->
                        val (progress, message) = computeProgress(downloaded, totalSize, speed)
                        notifyProgressChange(progress, message)
                    }.apply {
                        start {
                            downloadTc = System.currentTimeMillis() - customResourceTc
                            patchFile = this@UxrPackageLoader.uxrContext?.fallbackSource?.localPackage() as? PatchFile
                            continuation.resume(Unit)
                        }
                    }
                }
            }
        }
        val patchTc: Long
        val redownloadTc: Long
        val patch = patchFile
        if (patch != null) {
            logDebug("-uxr-", "开始合包")
            // Tells onFinish that merging has started before the merge itself runs.
            onFinish?.invoke(true, 0, null)
            customResourceTc = System.currentTimeMillis()
            val merged = patch.merger().merge()
            patchTc = System.currentTimeMillis() - customResourceTc
            var oldFilePath = ""
            // These MD5s are used only for the report. A failure is logged and becomes "", so
            // computing them never stops the flow.
            val oldFileMd5 = runCatching {
                oldFilePath = uxrContext.fallbackSource!!.cacheDir()!!.absolutePath
                HexStringUtil.bytesToHexString(MD5Util.getFileMD5Byte(FileUtils2.toFile(oldFilePath)))
            }.onFailure {
                UxrManager.logError("get oldFileMD5String, error: ${it.message}")
            }.getOrDefault("")
            if (oldFileMd5.isNullOrEmpty()) {
                UxrManager.logError("oldFile path:$oldFilePath, isExist:${FileUtils2.isFileExists(oldFilePath)}")
            }
            val patchFileMd5 = runCatching {
                HexStringUtil.bytesToHexString(MD5Util.getFileMD5Byte(FileUtils2.toFile(patch.path())))
            }.onFailure {
                UxrManager.logError("get patchFileMD5String, error: ${it.message}")
            }.getOrDefault("")
            if (patchFileMd5.isNullOrEmpty()) {
                UxrManager.logError("patchFile path:${patch.path()}, isExist:${FileUtils2.isFileExists(patch.path())}")
            }
            val remoteVersion = packageInfo?.remoteVersion() ?: ""
            val newFileMd5 = runCatching {
                uxrContext.fallbackSource!!.packageFile().md5() ?: ""
            }.getOrDefault("")
            val oldVersion = packageInfo?.localVersion() ?: ""
            val params = ArrayList<Pair<String, String>>()
            params.add("old_version" to oldVersion)
            params.add("old_file_md5" to oldFileMd5)
            params.add("new_version" to remoteVersion)
            params.add("new_file_md5" to newFileMd5)
            params.add("patch_file_md5" to patchFileMd5)
            // On success onFinish gets error code 0 and the version and MD5 params. On failure it
            // gets common_error, and then the full file is downloaded and timed.
            if (merged) {
                logDebug("-uxr-", "合包成功")
                onFinish?.invoke(false, 0, params.toMap())
                redownloadTc = 0L
            } else {
                logDebug("-uxr-", "合包失败")
                onFinish?.invoke(false, UxrErrorCode.common_error.code, params.toMap())
                customResourceTc = System.currentTimeMillis()
                redownload(patchFile!!.size(), patchFile!!.merger().fullFile())
                redownloadTc = System.currentTimeMillis() - customResourceTc
            }
        } else {
            patchTc = 0L
            redownloadTc = 0L
        }
        logDebug("-uxr-", "finish download")
        // Forces 100 percent and a "total/total" text after every path, including a merged patch,
        // where no further progress comes from a download.
        val total = totalSize.formatSize()
        notifyProgressChange(100, Pair("$total/$total", ""))
        // type is "2" when a patch was found after the download and "1" otherwise. tc is the sum
        // of the three stage times, and the unused ones are 0.
        loaderCallback?.onReport(
            mapOf(
                "tc" to (downloadTc + patchTc + redownloadTc).toString(),
                "type" to if (patchFile != null) "2" else "1",
                "remote_version" to packageInfo?.remoteVersion().orEmpty(),
                "download_tc" to downloadTc.toString(),
                "patch_tc" to patchTc.toString(),
                "redownload_tc" to redownloadTc.toString(),
            )
        )
    }

    /**
     * Same blocking bridge as the patch flow, but without a merge. With nothing pending it returns
     * before any state change.
     */
    private fun downloadPackage() {
        val uxrContext = uxrContext ?: throw IllegalStateException("uxrContext is null")
        if (uxrContext.pendingFiles.isEmpty()) {
            logDebug("-uxr-", "没有需要下载的文件")
            return
        }
        notifyStateChange(State.downloading)
        runBlocking {
            suspendCoroutine<Unit> { continuation ->
                scope.launch(Dispatchers.Main) {
                    val files = this@UxrPackageLoader.uxrContext!!.pendingFiles
                    totalSize = files.sumOf { it.size() }
                    downloadStartTime = System.currentTimeMillis()
                    downloadTask = DownloadTask(context, files) { downloaded, speed ->
                        val (progress, message) = computeProgress(downloaded, totalSize, speed)
                        notifyProgressChange(progress, message)
                    }.apply {
                        start { continuation.resume(Unit) }
                    }
                }
            }
        }
    }

    /**
     * Copies the package file to UxrManager.cachePath for the pid, deleting an existing regular
     * file there first. It then records the remote and file versions in PackageCache under
     * pageUrl. Any failure in that record step, including a null version, is swallowed by
     * runCatching.
     */
    private fun installPackage() {
        val uxrContext = uxrContext ?: throw IllegalStateException("uxrContext is null")
        val targetTemplate = uxrContext.fallbackSource
        if (targetTemplate == null) {
            logDebug("-uxr-", "无需拷贝")
            return
        }
        notifyStateChange(State.installing)
        // An empty source path throws, and the load handler reports it as common_error.
        val sourceTemplate = targetTemplate.packageFile().path().ifEmpty {
            throw IllegalStateException("拷贝文件路径为空")
        }
        val packagePath = UxrManager.cachePath(context, uxrContext.pid)
        val file = FileUtils2.toFile(packagePath)
        if (file != null && file.exists() && !file.isDirectory) {
            FileUtils2.delete(packagePath)
        }
        FileUtils2.copyFile(sourceTemplate, packagePath)
        runCatching {
            //更新本地版本
            PackageCache.store(
                pageUrl,
                packageInfo?.remoteVersion()!!,
                targetTemplate.packageFile().version()!!
            )
            logDebug("-uxr-", "缓存zip源文件")
        }
    }

    /**
     * Counts as required when no metadata has been fetched.
     */
    fun isRequired() = packageInfo?.required() ?: true

    /**
     * When context is a LifecycleOwner, launched work is tied to its lifecycleScope; otherwise it
     * runs in GlobalScope.
     */
    private val scope: CoroutineScope
        get() = when (context) {
            is LifecycleOwner -> context.lifecycleScope
            else -> GlobalScope
        }

    /**
     * Stops the current download and reports the canceled state. The stages already waiting in
     * load are not unblocked here.
     */
    fun cancel() {
        downloadTask?.cancel()
        pendingTask?.cancel()
        notifyStateChange(State.canceled)
    }

    /**
     * Fire-and-forget: load goes on to the next stage without waiting. It does nothing when
     * fetchInfo built no page model.
     */
    private fun downloadImage(cacheKey: String) {
        scope.launch(Dispatchers.IO) {
            loadPageModel?.updateLoadingPageCache(cacheKey, pageCacheKey)
        }
    }

    private fun notifyProgressChange(
        progress: Int,
        message: Pair<String, String>?
    ) {
        // Main.immediate runs the callback right away if already on the main thread, and otherwise
        // posts it.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            loaderCallback?.onProgress(progress, message)
        }
    }

    /** Returns the percentage and a "downloaded/total" text with the estimated remaining time. */
    private fun computeProgress(downloaded: Long, total: Long, speed: Int): Pair<Int, Pair<String, String>> {
        // downloaded is capped at total, so redownload's patchSize offset cannot push the
        // percentage past 100. For example, total 2048 with 1024 done gives 50. The remaining size
        // goes through byteToMemorySize with unit 1024 and is divided by speed to give seconds,
        // then multiplied by 1000 to milliseconds for formatTime.
        var current = downloaded
        if (current > total) {
            current = total
        }
        val remainSeconds = SizeUtil.byteToMemorySize(total - current, 1024) / speed
        return Pair(
            (100 * current / total).toInt(),
            Pair("${current.formatSize()}/${total.formatSize()}", (remainSeconds * 1000).toLong().formatTime())
        )
    }

    private fun Long.formatSize(): String =
        SizeUtil.byte2FitMemorySize(this, 0)

    /**
     * More than 60 minutes shows ">1小时", less than 1 minute shows seconds, and anything else shows
     * whole minutes as given by millisToTimeSpan.
     */
    private fun Long.formatTime(): String {
        val minute = SizeUtil.millisToTimeSpan(this, 60 * 1000)
        return when {
            minute > 60 -> ">1小时"
            minute < 1 -> {
                val sec = SizeUtil.millisToTimeSpan(this, 1000)
                "${sec}秒"
            }

            else -> "${minute}分"
        }
    }

    /**
     * Runs only when the config value is exactly "true". It then blocks until H5AppUpdater calls
     * back, and only when an update is needed and both appId and appVersion are non-empty.
     */
    private fun updateH5App() {
        val h5AppCheckSwitch =
            ConfigUtil.getString("space_h5app_check_switch", "false")
        if (h5AppCheckSwitch != "true") {
            return
        }
        packageInfo?.apply {
            if (this.needsUpdate()) {
                val appId = this.appId()
                val appVersion = this.appVersion()
                if (!appId.isNullOrEmpty() && !appVersion.isNullOrEmpty()) {
                    runBlocking {
                        suspendCoroutine<Unit> { continuation ->
                            H5AppUpdater.update(packageInfo!!.appId(), packageInfo!!.appVersion()) {
                                continuation.resume(Unit)
                            }
                        }
                    }
                }
            }
        }
    }


    private fun notifyStateChange(state: State) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            loaderCallback?.onStateChange(state)
        }
    }


    /**
     * Dependencies come first and the main package file last; returns null before metadata is
     * fetched.
     */
    fun getScopeList(): Array<PackageFile>? {
        val localPackage = packageInfo ?: return null
        return arrayOf(*localPackage.dependencies(), localPackage.packageFile())
    }

    /**
     * 0 when nothing has been fetched or there is no local package.
     */
    val localFileSize: Long
        get() = uxrContext?.fallbackSource?.localPackage()?.size() ?: 0L

    /**
     * 当前下载任务
     */
    private var sessionTask: SessionTask? = null

    /**
     * 已下载完成的文件大小
     */
    private var downloadedSize = 0L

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
    private suspend fun downloadPackageBatch() = coroutineScope {
        // The continuation is resumed once, by the last completion or by the first failure
        // reported to the listener, so the caller stays suspended for the whole batch.
        suspendCoroutine<Unit> { con ->
            launch {
                downloadedSize = 0L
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
                var completedCount = 0
                var resumed = false
                sessionTask = URLSession.downloadBatch(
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
                            // The end of the batch is detected from a count of completions,
                            // not from the completed file's index.
                            completedCount++
                            if (completedCount >= files.size && !resumed) {
                                resumed = true
                                // The final update forces 100 percent with a label like "X/X" and
                                // an empty second part.
                                notifyProgressChange(100, Pair("$sizeText/$sizeText", ""))
                                con.resume(Unit)
                            }
                        }
                    },
                    maxConcurrentDownloads = 3
                )
                sessionTask?.setBatchFailedListener { file, code, msg ->
                    logDebug("-uxr-", "setBatchFailedListener code:$code, msg:$msg")
                    if (resumed) return@setBatchFailedListener
                    resumed = true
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
                sessionTask?.start()
            }
        }
    }

    /**
     * 下载补丁包
     */
    private suspend fun downloadPackageWithPatchBatch() = coroutineScope {
        // Works like the full-package download, except that percentages use totalSize rather than
        // the remote package size.
        suspendCoroutine<Unit> { con ->
            launch {
                downloadedSize = 0L
                val files: ArrayList<BasicFile> = uxrContext!!.pendingFiles
                var startTime = 0L
                var patchTc = 0L
                var patchFile: PatchFile? = null
                var completedCount = 0
                var resumed = false
                sessionTask = URLSession.downloadBatch(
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
                            completedCount++
                            if (completedCount >= files.size && !resumed) {
                                resumed = true
                                con.resume(Unit)
                            }
                        }
                    },
                    maxConcurrentDownloads = 3
                )
                sessionTask?.setBatchFailedListener { file, code, msg ->
                    logDebug("-uxr-", "setBatchFailedListener code:$code, msg:$msg")
                    if (resumed) return@setBatchFailedListener
                    resumed = true
                    if (code == 28) {
                        con.resumeWithException(NoSpaceException())
                    } else {
                        con.resumeWithException(Exception("URLSession 下载失败 $file"))
                    }
                }
                // The listener is registered before start so that failures resume the suspended
                // caller with an exception.
                sessionTask?.start()
            }
        }
    }
}
