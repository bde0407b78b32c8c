/*
 * The cache used for glTF downloads: a file goes to the path its DownloadFile names (inside the
 * model's directory), and its dependence row gets the cache path, size and digest. A file counts
 * as cached while something is at that path, or at the path its dependence row holds.
 */
package com.beldanex.fans.remas.gltf

import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.util.FileUtils
import com.beldanex.fans.remas.util.FileUtils2
import download.DownloadFile
import download.DownloadResult
import java.io.File
import store.DownloadCache

class GltfFileCache : DownloadCache<String, DownloadFile, DownloadResult> {

    private fun pathOf(file: DownloadFile): String {
        return file.savePath ?: AssetDataManager.getDependenceDao().querySingleRecord(file.url)?.cachePath
            ?: (AppCacheDirs.getRootPath() + file.fileName)
    }

    override fun get(file: DownloadFile): DownloadResult? {
        val path = pathOf(file)
        return if (FileUtils2.isValidPath(path)) DownloadResult(path, file.url) else null
    }

    override fun put(file: DownloadFile, source: File, eTag: String?, digest: String?): DownloadResult? {
        val target = pathOf(file)
        if (!FileUtils.move(source.path, target)) return null
        AssetDataManager.getDependenceDao().updateParams(
            file.url, arrayOf("cache_path" to target, "size" to File(target).length(), "file_md5" to digest)
        )
        return DownloadResult(target, file.url).apply { setDigest(digest) }
    }

    override fun remove(file: DownloadFile) {
        delete(file, true)
    }

    override fun contains(key: String): Boolean = false

    override fun delete(file: DownloadFile, removeRecord: Boolean): Boolean {
        val path = pathOf(file)
        val existed = FileUtils2.exists(path)
        FileUtils2.deleteFile(path)
        return existed
    }

    override fun clearAll() {
        AssetDataManager.getDependenceDao().clearTable()
    }

    override fun trim() {
    }
}
