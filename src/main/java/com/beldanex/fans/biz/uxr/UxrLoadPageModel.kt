/*
 * Caches loading-page assets per space id in the "uxr_loading" key-value store as JSON. The model
 * holds remote URL lists and text, and local file paths once downloaded. getLoadPageCache reads a
 * stored copy back. updateLoadingPageCache discards a stored copy whose files have vanished and
 * skips work when the stored version is at least as new. Otherwise it starts a background batch
 * download whose callback fills the path lists and finally saves the model.
 */
package com.beldanex.fans.biz.uxr

import android.text.TextUtils
import callback.DownloadCallback
import com.alibaba.fastjson.JSON
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import download.DownloadFile
import download.DownloadResult
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import report.ArEventReporter
import com.beldanex.fans.foundation.storage.KvStorage

class UxrLoadPageModel : Serializable {
    companion object {
        /**
         * An empty or null id, or any exception while reading or parsing, yields null; failures
         * are logged as an event rather than thrown.
         */
        fun getLoadPageCache(spaceId: String?): UxrLoadPageModel? {
            var loadPageModel: UxrLoadPageModel?
            try {
                loadPageModel = if (!TextUtils.isEmpty(spaceId)) {
                    val content = KvStorage.open("uxr_loading").get(spaceId!!)
                    JSON.parseObject(content, UxrLoadPageModel::class.java)
                } else {
                    null
                }
            } catch (e: Exception) {
                loadPageModel = null
                MPLogger.event("AntSpace.getLoadPageCache.error")
            }
            logDebug("-uxr-", "getLoadPageCache:$loadPageModel")
            return loadPageModel
        }
    }

    /**
     * Local paths of downloaded portrait files, filled by the download callback and persisted with
     * the model.
     */
    var pathList: MutableList<String> = arrayListOf()
    var landscapePathList: MutableList<String> = arrayListOf()
    var urlList: Array<String>? = null
    var landscapeUrlList: Array<String>? = null
    var textList: Array<String>? = null
    var version: Long? = null

    fun updateLoadingPageCache(spaceId: String, sceneType: String? = null) {
        //check cache latest
        var cacheModel = getLoadPageCache(spaceId)
        // Any listed non-empty path missing on disk deletes the stored entry and drops the cached
        // model, so the version check below cannot skip a re-download.
        cacheModel = cacheModel?.let { model ->
            var latestModel: UxrLoadPageModel? = model
            model.pathList.forEach { path ->
                if (!TextUtils.isEmpty(path) && !File(path).exists()) {
                    KvStorage.open("uxr_loading").remove(spaceId)
                    logDebug("-uxr-", "path not exist, remove loadPageCache")
                    latestModel = null
                }
            }

            model.landscapePathList.forEach { path ->
                if (!TextUtils.isEmpty(path) && !File(path).exists()) {
                    KvStorage.open("uxr_loading").remove(spaceId)
                    logDebug("-uxr-", "path not exist, remove loadPageCache")
                    latestModel = null
                }
            }
            return@let latestModel
        }
        logDebug("-uxr-", "updateLoadingPageCache cacheVersion:${cacheModel?.version} version:$version")
        // Skips only when both versions are set: stored 5 with this 5 returns early, stored 4
        // proceeds. A null on either side always downloads.
        if (cacheModel?.version != null && version != null && cacheModel.version!! >= version!!) {
            return
        }
        logDebug("-uxr-", "updateLoadingPageCache to download")

        // Portrait URLs go first, then landscape ones; the callback's index relies on this order.
        val downloadFileList = arrayListOf<DownloadFile>()
        urlList?.forEach {
            downloadFileList.add(DownloadFile(it).apply {
                extra = ArEventReporter.getExtra(sceneType)
            })
        }
        landscapeUrlList?.forEach {
            downloadFileList.add(DownloadFile(it).apply {
                extra = ArEventReporter.getExtra(sceneType)
            })
        }
        // Split point in the batch: with 2 portrait and 3 landscape URLs, index 3 maps to
        // landscape slot 1.
        val portraitPathSize = urlList?.size ?: 0
        if (downloadFileList.isEmpty()) {
            return
        }
        // Runs in GlobalScope on the IO dispatcher, so this method returns before any file
        // arrives.
        GlobalScope.launch(Dispatchers.IO) {
            val session = DefaultSessionHolder.get()
            var downloadedCount = 0
            val task = session.createBatchTask(downloadFileList,
                    object : DownloadCallback() {
                        override fun onFileDownloaded(index: Int, file: DownloadFile, downloadResult: DownloadResult?) {
                            val path = downloadResult?.filePath
                            path?.let {
                                synchronized(this@UxrLoadPageModel) {
                                    if (index >= portraitPathSize) {
                                        setPathAt(landscapePathList, index - portraitPathSize, it)
                                    } else {
                                        setPathAt(pathList, index, it)
                                    }
                                    downloadedCount++

                                    // Saves the whole model once every file in the batch has
                                    // downloaded.
                                    if (downloadedCount >= downloadFileList.size) {
                                        val model = this@UxrLoadPageModel
                                        val content = JSON.toJSONString(model)
                                        logDebug("-uxr-", "updateLoadingPageCache:$content")
                                        KvStorage.open("uxr_loading").put(spaceId, content)
                                    }
                                }
                            }
                        }
                    }, 3)

            task.start()
        }
    }

    private fun setPathAt(list: MutableList<String>, position: Int, path: String) {
        while (list.size <= position) {
            list.add("")
        }
        list[position] = path
    }

}
