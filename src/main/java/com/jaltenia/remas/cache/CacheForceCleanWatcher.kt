/*
 * Keeps a mark file in the cache directory; when it is gone at start the directory was wiped from
 * outside (the user cleared the app's storage), and the watch action runs before the mark is laid
 * again. The mark file is no asset: the disk sync skips it.
 */
package com.jaltenia.remas.cache

import okio.FileSystem
import okio.Path

internal class CacheForceCleanWatcher(val cacheDir: String) {
    private val markFile: Path by lazy(CacheMarkFileInitializer(this))
    private val action: () -> Unit = WatchAction(this)

    fun watch() {
        if (!FileSystem.SYSTEM.exists(markFile)) {
            action()
            FileSystem.SYSTEM.createDirectories(markFile.parent!!)
            FileSystem.SYSTEM.write(markFile) {}
        }
    }

    companion object {
        const val MARK_FILE_NAME = ".remas_mark"
        const val ignoredName = MARK_FILE_NAME
    }
}
