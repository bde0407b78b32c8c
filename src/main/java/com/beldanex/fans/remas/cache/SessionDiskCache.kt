/*
 * The download session's disk cache. Files lie in the cache root under their storage key (plus
 * suffix), or at the path the DownloadFile names, and each is recorded as an AssetRecord with
 * its size, digest, ETag, log scene and expiry. A lookup is a hit only while the record says
 * downloaded and the file is still there. Storage keys read or written in this run are held, so
 * the cleaner leaves their files alone.
 */
package com.beldanex.fans.remas.cache

import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.internal.AssetStorage
import com.beldanex.fans.remas.model.AssetRecord
import com.beldanex.fans.remas.util.FileUtils
import com.beldanex.fans.remas.util.FileUtils2
import download.DownloadFile
import download.DownloadResult
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import store.ReadTrackingCache
import store.DownloadCache

/**
 * The constructor is protected, so instances come from create() or from subclasses, which may
 * override storage and targetPath.
 */
open class SessionDiskCache protected constructor() : DownloadCache<String, DownloadFile, DownloadResult>,
    ReadTrackingCache.ReadRecorder {
    companion object {
        @JvmStatic
        fun create(): SessionDiskCache = SessionDiskCache()
    }

    /**
     * A key is added on a lookup hit and on every put, and it is removed by delete. clearAll
     * empties the set. contains answers from this set only, not from storage.
     */
    private val heldKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    protected open val storage: AssetStorage
        get() = AssetDataManager.getAssetStorage()

    protected open fun targetPath(file: DownloadFile): String {
        // savePath wins when it is set. Otherwise the path is the root plus key plus suffix, so
        // key "abc" with suffix ".mp4" gives "<root>abc.mp4".
        return file.savePath ?: (AppCacheDirs.getRootPath() + file.storageKey + file.suffix)
    }

    override fun get(file: DownloadFile): DownloadResult? {
        val record = storage.findAsset(file.storageKey) ?: return null
        if (!record.isAssetAvailable()) return null
        // Only a hit holds the key; a miss leaves the set unchanged.
        heldKeys.add(record.storageKey)
        return toResult(record, file)
    }

    override fun markRead(file: DownloadFile) {
        storage.update(file.storageKey, "read_ts", System.currentTimeMillis())
    }

    override fun put(file: DownloadFile, source: File, eTag: String?, digest: String?): DownloadResult? {
        val target = targetPath(file)
        // The key is held before the move, so it stays held even when the move fails and no record
        // is written.
        heldKeys.add(file.storageKey)
        if (!FileUtils.move(source.path, target)) return null
        val now = System.currentTimeMillis()
        val record = AssetRecord().apply {
            storageKey = file.storageKey
            fileId = file.fileId
            // With no mimeType the suffix is used instead, and an empty suffix gives null.
            mimeType = file.mimeType ?: file.suffix.ifEmpty { null }
            size = File(target).length()
            this.digest = digest
            remoteUrl = file.url
            cachePath = target
            // State 1 marks the file as downloaded. trim looks only at this state, and delete
            // without removeRecord resets it to 0.
            state = 1
            downloadFinishTimeStamp = now
            recentlyReadTs = now
            originScene = file.logScene.toString()
            this.eTag = eTag
            longUnused = file.expireSeconds
        }
        storage.insert(record)
        return toResult(record, file)
    }

    private fun toResult(record: AssetRecord, file: DownloadFile): DownloadResult {
        return DownloadResult(record.cachePath, file.url).apply {
            fileId = record.fileId
            size = record.size
            digest = record.digest
            // A stored empty ETag is returned as null.
            eTag = record.eTag?.ifEmpty { null }
        }
    }

    override fun remove(file: DownloadFile) {
        delete(file, true)
    }

    override fun contains(key: String): Boolean = heldKeys.contains(key)

    override fun delete(file: DownloadFile, removeRecord: Boolean): Boolean {
        val record = storage.findAsset(file.storageKey)
        // With no record, the path is derived from the DownloadFile, so a file without a record is
        // still removed.
        val path = record?.cachePath ?: targetPath(file)
        val existed = FileUtils2.exists(path)
        FileUtils2.deleteFile(path)
        heldKeys.remove(file.storageKey)
        if (record != null) {
            if (removeRecord) storage.delete(record.storageKey) else storage.update(record.storageKey, "state", 0)
        }
        // The result tells whether a file existed before the delete, not whether the delete
        // succeeded.
        return existed
    }

    override fun clearAll() {
        // The records are read before storage is cleared, because their paths would be lost after
        // that. Deleting the root's contents then also removes files that have no record.
        storage.queryOrderBy("read_ts", true).forEach { FileUtils2.deleteFile(it.cachePath) }
        storage.clearAll()
        FileUtils.deleteAllInDir(AppCacheDirs.getRootPath())
        heldKeys.clear()
    }

    override fun trim() {
        storage.queryKeysByStatus(1).forEach { key ->
            val record = storage.findAsset(key)
            // Only records at state 1 whose file is gone are dropped. Files on disk are never
            // touched here.
            if (record != null && !FileUtils2.exists(record.cachePath)) storage.delete(key)
        }
    }
}
