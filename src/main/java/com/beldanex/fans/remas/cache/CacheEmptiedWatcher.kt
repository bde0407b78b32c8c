/*
 * Detects that the app cache directory was cleared by checking for a marker file inside it.
 * startWatching creates the marker on the first run, which it records with a KvStorage flag. On
 * later runs it treats a missing marker as a clear. It then starts one CacheFileObserver on the
 * marker path and keeps it in watcher. onCacheEmptied logs an event, recreates the marker and
 * notifies DefaultSessionHolder. scheduleWatch runs ensureWatching on a background executor.
 */
package com.beldanex.fans.remas.cache

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.BackgroundExecutor
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import com.beldanex.fans.foundation.storage.KvStorage

object CacheEmptiedWatcher {
    // Marker file in the cache dir; its disappearance means the cache was cleared.
    private val cacheMarkFile = lazy {
        File(AppContextHolder.getContext().cacheDir, ".fans_cache_watch")
    }

    @JvmField
    var watcher: CacheFileObserver? = null

    fun getCacheMarkFile(): File {
        return cacheMarkFile.value
    }

    @JvmStatic
    fun ensureWatching() {
        if (watcher == null) {
            startWatching()
        }
    }

    /**
     * The logged scene is "0" when fromObserver is true and "1" otherwise.
     */
    fun onCacheEmptied(fromObserver: Boolean) {
        MPLogger.event(
            "remas_cache_emptied", "fensili",
            mapOf("scene" to (if (fromObserver) 0 else 1).toString())
        )
        FileUtils2.createFile(getCacheMarkFile())
        logDebug("CacheEmptied", "cacheWasEmptied fromObserver: $fromObserver")
        DefaultSessionHolder.getInstance().onCacheCleared()
    }

    fun scheduleWatch() {
        BackgroundExecutor.execute {
            ensureWatching()
        }
    }


    fun startWatching() {
        val kv = KvStorage.getInstance()
        // The flag tells a first run, where no marker exists yet, apart from a later run, where a
        // missing marker means the cache was cleared.
        if (kv.getInt("cacheMarkFileCreated", 0) == 0) {
            // First run: create the marker file and remember that it was created.
            FileUtils2.createFile(getCacheMarkFile())
            kv.putInt("cacheMarkFileCreated", 1)
        } else {
            if (!FileUtils2.fileExists(getCacheMarkFile())) {
                onCacheEmptied(false)
            }
        }
        if (watcher == null) {
            val w = CacheFileObserver(getCacheMarkFile().path)
            w.startWatching()
            watcher = w
        }
    }
}
