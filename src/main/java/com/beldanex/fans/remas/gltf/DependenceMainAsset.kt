/*
 * Keeps one glTF model and the bin and image files it depends on in a local cache directory keyed
 * by parentFileId, with matching rows in AssetDataManager's asset and dependence tables. There are
 * two ways in. parseCacheSyncDB adopts a model already on disk. downloadSelf fetches the .gltf
 * file and sets cachePath. parseDependentAssets then fills dependentUrls, from stored dependence
 * rows or by parsing the model. downloadDependentAssets batch-downloads those URLs and marks the
 * asset as cached. The order matters: parseDependentAssets does nothing until cachePath is set,
 * and downloadDependentAssets treats an empty dependentUrls as nothing left to fetch.
 */
package com.beldanex.fans.remas.gltf

import callback.DownloadCallbackAdapter
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.internal.TaskPriority
import com.beldanex.fans.remas.model.AssetRecord
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.logDebug
import download.DownloadFile
import download.DownloadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class DependenceMainAsset(
    val parentUrl: String,
    val parentFileId: String
) {
    /**
     * Set by parseCacheSyncDB, by DependenceKit.downloadGltf to the main file already on disk, or
     * by downloadSelf to the downloaded file's path, which is null when the download returns no
     * result.
     */
    var cachePath: String? = null
    /**
     * Filled only by parseDependentAssets and read by downloadDependentAssets to build the batch.
     */
    private val dependentUrls = mutableListOf<String>()
    var logName = parentFileId

    /**
     * Log scene of the records written for this model, as set by the caller.
     */
    private var scene: String = ""

    fun setScene(scene: String) {
        this.scene = scene
    }

    fun getSourceUrl(): String = parentUrl

    /**
     * Where the .gltf file lies (or is to be saved).
     */
    fun getMainFilePath(): String? = assetDirPath()

    /**
     * The model's directory, where the files it depends on lie; handed on with results.
     */
    fun getExtra(): String = cacheDir()

    /**
     * Adopts a model already on disk into the asset and dependence tables and lists what it
     * depends on.
     */
    suspend fun prefetch() {
        parseCacheSyncDB(scene.toIntOrNull() ?: 0)
        parseDependentAssets()
    }

    /**
     * The .gltf file has arrived: its dependencies are listed for downloadDependentAssets.
     */
    suspend fun onSelfDownloaded() {
        parseDependentAssets()
    }

    fun markUsed() {
        updateReadTime()
    }

    /**
     * A hit: the model counts as read now, and its records carry the given priority as their
     * log scene.
     */
    fun updatePriority(priority: Int) {
        updateReadTime()
        AssetDataManager.getAssetStorage().update(parentFileId, "log_scene", priority.toString())
    }

    private fun cacheDir(): String {
        return GltfCacheDirs.cacheDir(parentFileId)
    }

    /**
     * Each dependency is stored under the MD5 of its URL, so the same URL always maps to the same
     * file inside this model's directory.
     */
    private fun cachePathFor(url: String): String {
        return cacheDir() + MD5Util.getMD5String(url)
    }

    /**
     * The .gltf file itself sits at the directory path plus parentFileId, which is also the
     * savePath that downloadSelf uses.
     */
    private fun assetDirPath(): String {
        return cacheDir() + parentFileId
    }

    /**
     * The size is stored only when a path is given and the file has a positive size, so rows
     * written before a download carry no size.
     */
    private fun recordDependent(url: String, type: String, filePath: String?) {
        val record = DependentResourceRecord().apply {
            this.url = url
            this.type = type
            this.parentUrl = this@DependenceMainAsset.parentUrl
            this.parentId = parentFileId
            this.tsCreate = System.currentTimeMillis()
            if (filePath != null) {
                this.cachePath = filePath
                val size = FileUtils2.fileSize(filePath)
                if (size > 0) {
                    this.size = size
                }
            }
        }
        AssetDataManager.getDependenceDao().addDependentRecord(record)
    }

    /**
     * If dependence rows already exist for parentUrl, only the read time is refreshed. Otherwise
     * an asset row with state 1 is written, then the gltf row, then bin and image rows for only
     * those files already present on disk.
     */
    suspend fun parseCacheSyncDB(logScene: Int) {
        val gltfCachePath = assetDirPath()
        if (!FileUtils2.isValidPath(gltfCachePath)) {
            return
        }
        // cachePath is set before any database check, so parseDependentAssets can run even when
        // the rows already exist.
        cachePath = gltfCachePath

        withContext(Dispatchers.IO) {
            // 已经存在
            val existingRecords = AssetDataManager.getDependenceDao().queryDependentRecords(parentUrl)
            if (!existingRecords.isNullOrEmpty()) {
                updateReadTime()
                return@withContext
            }
            // 缓存初始化
            val record = AssetRecord().apply {
                this.fileId = parentFileId
                this.storageKey = parentFileId
                this.remoteUrl = parentUrl
                this.originScene = logScene.toString()
                this.mimeType = ".gltf"
                this.recentlyReadTs = System.currentTimeMillis()
                this.state = 1
                this.cachePath = this@DependenceMainAsset.cachePath
            }
            // 缓存资产记录
            AssetDataManager.getAssetStorage().insert(record)
            recordDependent(parentUrl, "gltf", gltfCachePath)
            // 缓存绑定增量数据
            if (GltfParser.canParse(gltfCachePath)) {
                val (binUrl, imgUrls) = GltfParser.parse(gltfCachePath, parentUrl)
                binUrl?.let {
                    val binCachePath = cachePathFor(it)
                    if (FileUtils2.isValidPath(binCachePath)) {
                        recordDependent(it, "bin", binCachePath)
                    }
                }
                for (imgUrl in imgUrls) {
                    val imgCachePath = cachePathFor(imgUrl)
                    if (FileUtils2.isValidPath(imgCachePath)) {
                        recordDependent(imgUrl, "img", imgCachePath)
                    }
                }
            }
        }
    }

    /**
     * Stored rows take precedence over parsing, so each model is parsed only when none of its
     * dependencies are recorded yet.
     */
    suspend fun parseDependentAssets() {
        logDebug("gltfKit", "parseDependentAssets: $logName")
        val path = cachePath
        if (path == null || path.isEmpty()) {
            logDebug("gltfKit", "parseDependentAssets: $logName cachePath isNullOrEmpty ")
            return
        }
        withContext(Dispatchers.IO) {
            // 资产列表
            val existing = AssetDataManager.getDependenceDao().queryDependentRecords(parentUrl)
            existing?.filter { it.type != "gltf" }?.forEach {
                // A row with a null URL contributes an empty string to the list.
                dependentUrls.add(it.url ?: "")
            }
            // Returning here also skips writing the gltf row again.
            if (dependentUrls.isNotEmpty()) {
                return@withContext
            }
            // 解析产物
            if (GltfParser.canParse(path)) {
                val (binUrl, imgUrls) = GltfParser.parse(path, parentUrl)
                binUrl?.let {
                    // The null path records the dependency before it is downloaded.
                    recordDependent(it, "bin", null)
                    dependentUrls.add(it)
                }
                for (imgUrl in imgUrls) {
                    recordDependent(imgUrl, "img", null)
                    dependentUrls.add(imgUrl)
                }
            }
            // Written on both paths that reach this point, including when the model could not be
            // parsed.
            recordDependent(parentUrl, "gltf", path)
        }
        logDebug("gltfKit", "parseDependentAssets finished: $logName")
    }

    suspend fun downloadSelf(logScene: Int): DownloadResult? {
        logDebug("gltfKit", "downloadSelf start: $logName")
        // The download runs on the main dispatcher, and its listener callback is turned into the
        // suspended result.
        val result = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<DownloadResult?> { callback ->
                val session = DefaultSessionHolder.session()
                val downloadFile = DownloadFile(parentUrl)
                downloadFile.logScene = logScene
                downloadFile.savePath = assetDirPath()
                downloadFile.suffix = ".gltf"
                val task = session.createTask(downloadFile, object : DownloadCallbackAdapter() {
                    override fun onComplete(result: DownloadResult?) {
                        cachePath = result?.filePath
                        callback.resume(result)
                    }
                })
                task.setFilter(DependenceKit.helper)
                task.priority = TaskPriority.LOW
                task.start()
            }
        }
        logDebug("gltfKit", "downloadSelf finished: $logName, result: $result")
        return result
    }

    /**
     * An empty dependentUrls counts as success: the asset is marked cached and callBack receives
     * true without any download.
     */
    suspend fun downloadDependentAssets(logScene: Int, callBack: ((Boolean) -> Unit)?): Boolean {
        logDebug("gltfKit", "downloadDependentAssets: $logName")
        if (dependentUrls.isEmpty()) {
            updateRecordStateToCached()
            callBack?.invoke(true)
            logDebug("gltfKit", "downloadDependentAssets is empty: $logName")
            return true
        }
        val needDownloads = mutableListOf<DownloadFile>()
        dependentUrls.forEach {
            val downloadFile = DownloadFile(it)
            downloadFile.logScene = logScene
            // The save path here uses DownloadFile's own fileName, not cachePathFor.
            downloadFile.savePath = cacheDir() + downloadFile.fileName
            needDownloads.add(downloadFile)
        }

        return withContext(Dispatchers.Main) {
            val result = suspendCancellableCoroutine<Boolean> { callback ->
                val session = DefaultSessionHolder.session()
                val task = session.createBatchTask(needDownloads, null, logScene, DependenceKit.helper)
                // On failure, callBack gets false, and the coroutine resumes with false so the
                // state is left unchanged.
                task.onFailure { _, _, message ->
                    callBack?.invoke(false)
                    callback.resume(false)
                    logDebug("gltfKit", "downloadDependentAssets failed: $logName, $message")
                }
                task.onSuccess {
                    callBack?.invoke(true)
                    callback.resume(true)
                }
                task.start()
            }
            // The state is set to 1 only after the whole batch succeeds.
            if (result) {
                updateRecordStateToCached()
            }
            return@withContext result
        }
    }

    /**
     * The database read_ts and the directory's modified time both get the same timestamp.
     */
    fun updateReadTime() {
        val ts = System.currentTimeMillis()
        AssetDataManager.getAssetStorage().update(
            parentFileId,
            "read_ts",
            ts
        )
        // 更新时间需要更新到fs
        FileUtils2.fileOf(cacheDir())?.setLastModified(ts)
    }

    private suspend fun updateRecordStateToCached() {
        withContext(Dispatchers.IO) {
            AssetDataManager.getAssetStorage().update(
                parentFileId,
                "state",
                1
            )
        }
    }

    /**
     * Removes the dependence rows and the asset row stored under parentFileId, then the whole
     * cache directory, all on the IO dispatcher.
     */
    suspend fun delete() {
        logDebug("gltfKit", "delete: $logName")
        withContext(Dispatchers.IO) {
            AssetDataManager.getDependenceDao().deleteDependentRecordByParentId(parentFileId)
            AssetDataManager.getAssetStorage().delete(parentFileId)
            FileUtils2.deleteFile(cacheDir())
        }
    }
}
