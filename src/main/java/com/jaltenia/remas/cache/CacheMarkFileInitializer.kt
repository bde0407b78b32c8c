/*
 * Returns an okio Path that joins the watcher's cacheDir and MARK_FILE_NAME with a slash.
 */
package com.jaltenia.remas.cache

import okio.Path
import okio.Path.Companion.toPath

internal class CacheMarkFileInitializer(private val watcher: CacheForceCleanWatcher) : () -> Path {
    override fun invoke(): Path = "${watcher.cacheDir}/${CacheForceCleanWatcher.MARK_FILE_NAME}".toPath()
}
