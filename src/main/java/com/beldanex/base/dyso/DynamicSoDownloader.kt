/*
 * Keeps the native libraries listed in the bundled dynamic_so.json asset present in a per-app
 * directory, and downloads any that are missing or have the wrong checksum. init must run first:
 * it sets the target directory and the parsed list, and without them every collection returns
 * nothing. Each public entry point builds a DownloadFile list on the IO dispatcher by filtering
 * that list and checking each local file's MD5. It then switches to the main dispatcher to hand
 * the list to the shared download session. The URL-to-name map is filled while collecting and read
 * back when a download completes, to name the copied file.
 */
package com.beldanex.base.dyso

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.base.dyso.model.SoInfo
import com.beldanex.fans.basic.util.StorageUtils
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.BatchCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object DynamicSoDownloader {
    /**
     * Filled by collectDownloadFiles and read in onCompleted. Entries are never removed, so a
     * later collection of the same URL overwrites its name.
     */
    private val fileNameByUrl = Collections.synchronizedMap(mutableMapOf<String, String>())
    private val retryPending = AtomicBoolean(false)
    private var soDirPath = ""
    private var soInfoList: List<SoInfo>? = null

    fun isSoListEmpty() = soInfoList.isNullOrEmpty()

    private fun getFileName(url: String?): String? {
        return fileNameByUrl[url]
    }

    /**
     * Returns true only when every library with the tag is already present with the expected MD5.
     * Otherwise it starts an asynchronous download and returns false at once, so false does not
     * mean the files are still missing later.
     */
    fun checkSoExistByTag(tag: String): Boolean {
        val list = collectDownloadFiles { (it.tags ?: emptyList()).contains(tag) }
        val isExist = list.isEmpty()
        if (!isExist) {
            downloadSoByTag(tag)
        }
        return isExist
    }

    fun downloadSoByName(name: String) {
        if (!DynamicSo.isEnable()) return
        // Names absent from the parsed list are ignored, which also covers the case where init has
        // not run.
        if (!containsSoName(name)) return
        val soName = if (name.startsWith("lib")) name else "lib$name.so"
        GlobalScope.launch(Dispatchers.IO) {
            val list = collectDownloadFiles { it.name == soName }
            logDebug("dyso", "downloadSoByName $name, list size ${list.size}")
            if (list.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    downloadFileList(list, 1)
                }
            }
        }
    }

    /**
     * 按需触发动态库加载
     */
    fun downloadSoByTag(tag: String) {
        if (!DynamicSo.isEnable()) return
        GlobalScope.launch(Dispatchers.IO) {
            val list = collectDownloadFiles { (it.tags ?: emptyList()).contains(tag) }
            logDebug("dyso", "lazyDownloadSoByTag $tag, list size ${list.size}")
            if (list.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    downloadFileList(list, 2)
                }
            }
        }
    }

    /**
     * mode tags the download records: 0 comes from ensureSoExist, 1 from downloadSoByName and 2
     * from downloadSoByTag. Each file is recorded once, after the task is created.
     */
    private fun downloadFileList(list: List<DownloadFile>, mode: Int) {
        if (soDirPath.isEmpty()) return
        if (list.isEmpty()) return
        val task = DefaultSessionHolder.session().createBatchTask(
            list,
            object : BatchCallback {
                override fun onStart(index: Int, downloadFile: DownloadFile) {
                }

                override fun onProgress(index: Int, downloadFile: DownloadFile, progress: DownloadProgress) {
                }

                // A successful result is copied into the library directory under the name recorded
                // for its URL. A failed one schedules a delayed retry of the initial download set,
                // not of the tag or name that started it.
                override fun onCompleted(index: Int, downloadFile: DownloadFile, result: DownloadResult?) {
                    val fileName = getFileName(downloadFile.getUrl()) ?: "empty"
                    DynamicSoReporter.recordCompleted(fileName, mode, result != null)
                    if (result != null) {
                        FileUtils2.copyFile(result.getFilePath(), soDirPath + fileName)
                    } else {
                        retryCheckSo()
                    }
                }
            },
            98
        )
        task.start()

        list.forEach {
            val fileName = getFileName(it.getUrl()) ?: "empty"
            DynamicSoReporter.recordDownload(fileName, mode)
        }
    }

    /**
     * 下载初始化的文件
     */
    fun ensureSoExist() {
        if (!DynamicSo.isEnable()) return
        GlobalScope.launch(Dispatchers.IO) {
            val list = getInitDownloadFileList()
            if (list.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    downloadFileList(list, 0)
                }
            }
            logDebug("dyso", "DynamicSoDownloader ensureSoExist, list size ${list.size}")
            DynamicSoReporter.reportListSize(list.size)
        }
    }

    fun init(context: Context) {
        soDirPath = DynamicSo.getPath(context = context)
        // A parsing failure leaves the list null, so later lookups and collections return empty.
        // Libraries forced to load from the system are dropped from the list, and any copy already
        // in the directory is deleted, so they are never downloaded.
        soInfoList = runCatching {
            val list = mutableListOf<SoInfo>()
            parseSoInfoList(context).forEach {
                if (DynamicSo.isForceSystemLoad(it.name)) {
                    File(soDirPath + it.name).run {
                        if (exists()) delete()
                    }
                } else {
                    list.add(it)
                }
            }
            list
        }.getOrNull()
    }

    internal fun containsSoName(name: String): Boolean {
        if (soInfoList == null) {
            logDebug("dyso", "you should init DynamicSoDownloader first")
            return false
        }

        // Bare names are expanded, so "foo" becomes "libfoo.so". A name already starting with
        // "lib" is compared as given, so "libfoo" without ".so" matches only an entry with exactly
        // that name.
        val soName = if (name.startsWith("lib")) name else "lib$name.so"
        return soInfoList!!.any { it.name == soName }
    }

    private fun collectDownloadFiles(filter: (SoInfo) -> Boolean): List<DownloadFile> {
        if (soDirPath.isEmpty() || soInfoList == null) {
            return emptyList()
        }

        val downloadList = ArrayList<DownloadFile>()
        val is64bit = StorageUtils.is64Bit()
        soInfoList?.forEach {
            if (filter.invoke(it)) {
                // 校验动态库
                val innerSo = (if (is64bit) it.abi64 else it.abi32) ?: return@forEach

                val soFile = File(soDirPath + it.name)
                if (soFile.exists()) {
                    val md5 = MD5Util.getFileMD5String(soFile)
                    if (md5 == innerSo.md5) return@forEach
                    soFile.delete()
                }
                fileNameByUrl[innerSo.url] = it.name
                // URL Session下载
                val downloadFile = DownloadFile(innerSo.url)
                downloadFile.setMd5(innerSo.md5)
                downloadList.add(downloadFile)
            }
        }

        return downloadList
    }

    private fun getInitDownloadFileList(): List<DownloadFile> {
        // Tags in the comma-separated config are deferred. With "a,b", an entry tagged [b] is left
        // for downloadSoByTag, while untagged entries are fetched at startup.
        val lazyTags = ConfigUtil.getString("dyso_lazy_tags", "")?.split(",") ?: emptyList()
        return collectDownloadFiles { if (lazyTags.isEmpty()) true else lazyTags.intersect(it.tags ?: emptyList()).isEmpty() }
    }

    private fun retryCheckSo() {
        if (!retryPending.compareAndSet(false, true)) return
        GlobalScope.launch(Dispatchers.IO) {
            // Failures share a single pending retry, so several failures in one batch launch one
            // recheck after five seconds. Each recheck skips files that have since
            // arrived with the right MD5.
            delay(5000)
            retryPending.set(false)
            ensureSoExist()
        }
    }

    private fun parseSoInfoList(context: Context): List<SoInfo> {
        return JSON.parseArray(readAssetText(context, "dynamic_so.json"), SoInfo::class.java)
    }


    /**
     * Reads the whole asset with one read call sized by available(), then decodes the bytes with
     * the platform default charset.
     */
    private fun readAssetText(context: Context, fileName: String) = context.assets.open(fileName).run {
        val length = available()
        val buffer = ByteArray(length)
        read(buffer)
        close()
        String(buffer)
    }


}
