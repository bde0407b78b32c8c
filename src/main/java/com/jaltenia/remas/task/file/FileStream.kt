/*
 * The file a download writes: the body goes, at the request's speed limit, into a part file beside
 * the cache path (directory path + file name); transfer copies it to that path and drops the part.
 */
package com.jaltenia.remas.task.file

import com.jaltenia.remas.meta.Request2
import kotlinx.coroutines.CancellationException
import okio.buffer
import okio.source
import java.io.File
import java.io.InputStream

/** A cache directory; its path ends with a slash so a file name can follow it. */
internal class Directory(path: String) {
    val path: String = if (path.endsWith("/")) path else "$path/"
}

internal class FileStream(val request: Request2, val directory: Directory) : FileTask {
    override val path: String by lazy(DownloadFilePathLambda(this))
    private val speedLimiter: SpeedLimiter by lazy(SpeedLimiterLambda(this))
    private val part get() = File("$path.part")
    override var eTag: String? = null
    override var size = 0L

    fun write(input: InputStream) {
        part.parentFile?.mkdirs()
        input.use { source ->
            part.outputStream().use { out ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = source.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    speedLimiter.acquire(n)
                }
            }
        }
        size = part.length()
    }

    override fun digest(): String = part.source().buffer().use { it.readByteString().md5().hex() }

    override fun transfer(isCancelledProvider: () -> Boolean, notify: () -> Unit) {
        val target = File(path)
        part.inputStream().use { source ->
            target.outputStream().use { out ->
                val buffer = ByteArray(8192)
                while (true) {
                    if (isCancelledProvider()) throw CancellationException("transfer cancelled")
                    val n = source.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                }
            }
        }
        part.delete()
        notify()
    }

    override fun delete() {
        part.delete()
        File(path).delete()
    }

    override fun close() {
        part.delete()
    }
}
