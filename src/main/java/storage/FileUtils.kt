/*
 * File helpers of the resource cache on okio: delete and measure (directories recursively), type,
 * metadata, MD5 and the path text of a path's segments.
 */
package storage

import okio.FileMetadata
import okio.FileSystem
import okio.HashingSink
import okio.Path
import okio.Path.Companion.toPath
import okio.blackholeSink
import okio.buffer

object FileUtils {
    private val fs = FileSystem.SYSTEM

    fun delete(path: String?) {
        if (!path.isNullOrEmpty()) fs.deleteRecursively(path.toPath())
    }

    fun sizeOf(path: String?): Long {
        if (path.isNullOrEmpty()) return 0
        val root = path.toPath()
        val meta = fs.metadataOrNull(root) ?: return 0
        if (!meta.isDirectory) return meta.size ?: 0
        return fs.listRecursively(root).sumOf { fs.metadataOrNull(it)?.takeIf { m -> m.isRegularFile }?.size ?: 0L }
    }

    fun isDirectory(path: Path) = fs.metadataOrNull(path)?.isDirectory == true

    fun metadata(path: Path): FileMetadata? = fs.metadataOrNull(path)

    fun hash(path: Path): String = HashingSink.md5(blackholeSink()).use { sink ->
        fs.source(path).buffer().use { it.readAll(sink) }
        sink.hash.hex()
    }

    fun segmentsToString(segments: List<String>) = segments.joinToString("/", prefix = "/")
}
