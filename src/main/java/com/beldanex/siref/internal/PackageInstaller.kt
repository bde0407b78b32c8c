/*
 * Fetches, downloads and installs the engine package of one pid. The installed package lives in
 * PackageStorage.rootDir/<pid> with its version in a .version file; the download is staged in
 * EnginePaths.cacheDir.
 */
package com.beldanex.siref.internal

import android.content.Context
import com.beldanex.siref.EngineFactories
import com.beldanex.siref.RemoteServiceFactoryProduct
import java.io.File

internal class PackageInstaller(
    private val context: Context,
    private val pid: String,
    private val factories: EngineFactories
) {
    private var info: RemoteServiceFactoryProduct.RemotePackage? = null

    private val installDir get() = File(PackageStorage.rootDir(context), pid)
    private val versionFile get() = File(installDir, ".version")
    private val stagedFile get() = File(EnginePaths.cacheDir(context), "$pid.pkg")

    /** True when the service names a package to fetch; false when the installed one is used as is. */
    fun fetchInfo(): Boolean {
        info = factories.remoteService().fetchPackage(pid)
        if (info == null && !installDir.exists()) throw IllegalStateException("no package for $pid")
        return info != null
    }

    fun verifyConfig(): String = info?.verifyConfig ?: ""

    fun isPresent(): Boolean {
        val version = info?.version ?: return installDir.exists()
        return versionFile.exists() && versionFile.readText() == version
    }

    fun download(progress: (Int) -> Unit) {
        val url = info?.url ?: throw IllegalStateException("no package info")
        stagedFile.parentFile?.mkdirs()
        factories.fileDownloader().download(url, stagedFile, progress)
    }

    fun install() {
        val version = info?.version ?: throw IllegalStateException("no package info")
        val tmp = File(PackageStorage.rootDir(context), "$pid.tmp")
        tmp.deleteRecursively()
        factories.unzipper().unzip(stagedFile, tmp)
        installDir.deleteRecursively()
        if (!tmp.renameTo(installDir)) throw IllegalStateException("install failed for $pid")
        versionFile.writeText(version)
        stagedFile.deleteRecursively()
    }
}
