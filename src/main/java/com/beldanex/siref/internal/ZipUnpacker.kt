/*
 * Unpacks a zip into a directory; a source that is already a directory (as the asset downloader
 * delivers) is copied. Entries that would leave the target directory are refused.
 */
package com.beldanex.siref.internal

import com.beldanex.siref.Unzipper
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

class ZipUnpacker : Unzipper {
    override fun unzip(source: File, targetDir: File) {
        targetDir.mkdirs()
        if (source.isDirectory) {
            source.copyRecursively(targetDir, overwrite = true)
            return
        }
        val root = targetDir.canonicalPath + File.separator
        ZipInputStream(source.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val out = File(targetDir, entry.name)
                if (!out.canonicalPath.startsWith(root)) throw IOException("bad entry ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
