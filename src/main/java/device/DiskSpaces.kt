/*
 * Space of the volume holding the app's files, in megabytes as the cache cleaner reads it
 * (0 when it cannot be read).
 */
package device

import android.os.StatFs
import com.beldanex.fans.basic.util.AppContextHolder

class DiskSpace(val usableBytes: Long, val totalBytes: Long)

object DiskSpaces {
    fun get(): DiskSpace = runCatching {
        val stat = StatFs(AppContextHolder.context.filesDir.path)
        DiskSpace(stat.availableBytes / (1024 * 1024), stat.totalBytes / (1024 * 1024))
    }.getOrDefault(DiskSpace(0, 0))
}
