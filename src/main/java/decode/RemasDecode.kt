/*
 * Reads a cached file into memory for the memory layer; a directory (an unzipped resource) is not read.
 */
package decode

import java.io.File

object RemasDecode {
    fun isDirectory(path: String) = File(path).isDirectory

    fun decode(path: String): ByteArray? = runCatching { File(path).readBytes() }.getOrNull()
}
