/*
 * The cache behind a download session: looks up, stores and drops fetched files by their
 * DownloadFile, and answers whether a storage key is held by the session.
 */
package store

import java.io.File

interface DownloadCache<K, F, R> {
    /**
     * The cached result for the file, or null when it is not (or no longer) on disk.
     */
    fun get(file: F): R?

    /**
     * Moves a freshly downloaded file into the cache and records it.
     */
    fun put(file: F, source: File, eTag: String?, digest: String?): R?

    /**
     * Drops the file and its record.
     */
    fun remove(file: F)

    /**
     * Whether the session holds this storage key (in use or being written during this run).
     */
    fun contains(key: K): Boolean

    /**
     * Deletes the cached file; with removeRecord false its record stays, marked not downloaded.
     */
    fun delete(file: F, removeRecord: Boolean): Boolean

    fun clearAll()

    /**
     * Drops records whose files are gone.
     */
    fun trim()
}
