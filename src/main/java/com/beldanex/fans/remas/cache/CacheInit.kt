/*
 * Starts the cache housekeeping once per process, when the first download session is built: the
 * watcher that notices a wiped cache dir, and the periodic recycling pass over the cache root.
 */
package com.beldanex.fans.remas.cache

import com.beldanex.fans.remas.internal.AppCacheDirs
import java.util.concurrent.atomic.AtomicBoolean

object CacheInit {
    private val started = AtomicBoolean(false)

    @JvmStatic
    fun init() {
        if (!started.compareAndSet(false, true)) return
        CacheEmptiedWatcher.scheduleWatch()
        CacheCleaner.getCleanerInstance().startCleanIfDue(AppCacheDirs.getRootPath())
    }
}
