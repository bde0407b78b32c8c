/*
 * The session's reading front of its cache: everything is handed to the wrapped store, and a hit
 * read through here also counts as a use of the asset (its read time is refreshed), which the
 * cache cleaner sorts by.
 */
package store

import download.DownloadFile
import download.DownloadResult

class ReadTrackingCache(val store: DownloadCache<String, DownloadFile, DownloadResult>) :
    DownloadCache<String, DownloadFile, DownloadResult> by store {

    override fun get(file: DownloadFile): DownloadResult? {
        val result = store.get(file) ?: return null
        (store as? ReadRecorder)?.markRead(file)
        return result
    }

    /**
     * A cache that keeps read times.
     */
    interface ReadRecorder {
        fun markRead(file: DownloadFile)
    }
}
