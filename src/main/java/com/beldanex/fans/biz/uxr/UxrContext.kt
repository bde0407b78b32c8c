/*
 * Works out which files one package id still needs downloaded. The fallback package file is queued
 * when the version in the local config.json differs from the expected packageVersion. Dependencies
 * are queued when the download session reports them as not present. The constructor fills the list
 * at once.
 */
package com.beldanex.fans.biz.uxr

import com.alibaba.fastjson.JSON
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.internal.PackageConfigBean
import download.DownloadFile
import java.io.File

internal class UxrContext(
        val pid: String,
        private val packageVersion: String,
        var fallbackSource: UxrFileSet?,
        private val dependencies: Array<DownloadFile>) {
    val pendingFiles = arrayListOf<DownloadFile>()

    /**
     * Read once on first use and then cached, so later refreshes compare against that first
     * reading.
     */
    val localVersion: String? by lazy { readLocalVersion() }

    init {
        refreshPendingFiles()
    }

    private fun readLocalVersion(): String? {
        val dir = UrlSessionProvider.getDir(AppContextHolder.getBaseContext(), pid)
        val configFile = File("$dir/config.json")
        if (!configFile.exists()) {
            return null
        }

        val content = configFile.readText()
        // A missing file or unparseable JSON both yield null, and null never equals the non-null
        // packageVersion, so the fallback file is then queued.
        return kotlin.runCatching {
            JSON.parseObject(content, PackageConfigBean::class.java)
        }.getOrNull()?.version
    }

    private fun isDependencyDownloaded(file: DownloadFile): Boolean {
        val res = DefaultSessionHolder.get().checkUxrFile(file)
        logDebug("-uxr-", "isDependencyUxrFileDownloaded: $res ${file.name}")
        return res
    }

    fun refreshPendingFiles() {
        pendingFiles.clear()

        if (localVersion != packageVersion) {
            fallbackSource?.downloadFile?.let(pendingFiles::add)
        } else {
            // Once versions match, the fallback is dropped for good, so later refreshes never
            // queue it again.
            fallbackSource = null
        }

        dependencies
                .filterNot(::isDependencyDownloaded)
                .let(pendingFiles::addAll)
    }
}
