/*
 * Watches the cache marker file; its deletion (or the deletion of its directory) means the
 * cache dir was wiped, which is reported to CacheEmptiedWatcher.
 */
package com.beldanex.fans.remas.cache

import android.os.FileObserver
import java.io.File

class CacheFileObserver(path: String) : FileObserver(File(path), DELETE_SELF or MOVE_SELF) {
    override fun onEvent(event: Int, path: String?) {
        stopWatching()
        CacheEmptiedWatcher.watcher = null
        CacheEmptiedWatcher.onCacheEmptied(true)
        CacheEmptiedWatcher.scheduleWatch()
    }
}
