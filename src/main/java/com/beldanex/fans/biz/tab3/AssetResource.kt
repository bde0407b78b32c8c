/*
 * A file of the gallery space (a decoration's model, an avatar) known by its file id, URL and MD5.
 * download() fetches it once into the app's files dir, checks the MD5 when one is given, and
 * reports progress in percent; getLocalPath() gives the file once it is there.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.basic.util.AppContextHolder
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class AssetResource(val fileId: String, val url: String, val md5: String) {

    @Volatile
    private var cancelled = false

    /** Where the file lives (or will live) on disk, named after its MD5, else its file id. */
    val path: String
        get() = File(File(AppContextHolder.getContext().filesDir, "gallery_assets"), key()).absolutePath

    private fun key(): String {
        val name = md5.ifEmpty { fileId }.ifEmpty { url.hashCode().toString() }
        return name.replace(Regex("[^A-Za-z0-9_.-]"), "_")
    }

    fun isDownloaded(): Boolean = File(path).let { it.exists() && it.length() > 0 }

    fun getLocalPath(): String? = if (isDownloaded()) path else null

    fun cancel() {
        cancelled = true
    }

    /** Blocks until the file is on disk; throws IOException when it cannot be had. */
    @Throws(IOException::class)
    fun download(progress: (Int) -> Unit) {
        cancelled = false
        if (isDownloaded()) {
            progress(100)
            return
        }
        if (url.isEmpty()) throw IOException("no url for resource $fileId")
        val target = File(path)
        target.parentFile?.mkdirs()
        val part = File(target.absolutePath + ".part")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
            val total = connection.contentLengthLong
            val digest = MessageDigest.getInstance("MD5")
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var read = input.read(buffer)
                    var done = 0L
                    while (read >= 0) {
                        if (cancelled) throw IOException("download of $fileId cancelled")
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        done += read
                        if (total > 0) progress((done * 100 / total).toInt())
                        read = input.read(buffer)
                    }
                }
            }
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (md5.isNotEmpty() && !md5.equals(actual, ignoreCase = true)) {
                part.delete()
                throw IOException("md5 mismatch for $fileId")
            }
            if (!part.renameTo(target)) throw IOException("cannot store $fileId")
            progress(100)
        } finally {
            connection.disconnect()
            part.delete()
        }
    }
}
