/*
 * Directories of the download cache, all under the app's cache dir so that a system cache wipe
 * takes them along: the root holds the cached files (one per storage key, or a directory per
 * model), the temp dirs hold downloads in progress and other short-lived files.
 */
package com.beldanex.fans.remas.internal

import com.beldanex.fans.basic.util.AppContextHolder
import java.io.File

object AppCacheDirs {
    private const val ROOT = "remas"
    private const val TEMP = "remas_tmp"
    private const val VIDEO = "video"

    @JvmStatic
    fun init() {
        File(getRootPath()).mkdirs()
        File(getCachePath()).mkdirs()
    }

    /**
     * The cache root, ending in a separator.
     */
    @JvmStatic
    fun getRootPath(): String {
        return AppContextHolder.getContext().cacheDir.path + File.separator + ROOT + File.separator
    }

    /**
     * Temporary files in internal storage, ending in a separator.
     */
    @JvmStatic
    fun getCachePath(): String {
        return AppContextHolder.getContext().cacheDir.path + File.separator + TEMP + File.separator
    }

    /**
     * Temporary files in external storage (internal when there is none), ending in a separator.
     */
    @JvmStatic
    fun getCachePathExt(): String {
        val dir = AppContextHolder.getContext().externalCacheDir ?: AppContextHolder.getContext().cacheDir
        return dir.path + File.separator + TEMP + File.separator
    }

    @JvmStatic
    fun cacheDirPath(): String = getCachePath()

    /**
     * Videos made on the device (composited or merged), ending in a separator; created if missing.
     */
    @JvmStatic
    fun getVideoDir(): String {
        val dir = getCachePath() + VIDEO + File.separator
        File(dir).mkdirs()
        return dir
    }
}
