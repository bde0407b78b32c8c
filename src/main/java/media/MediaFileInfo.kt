/*
 * A short description of a media file for reports: "duration,width,height" as the platform's
 * metadata retriever reads them, or "" when the file cannot be read.
 */
package media

import android.media.MediaMetadataRetriever

object MediaFileInfo {
    @JvmStatic
    fun getInfo(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            listOf(
                MediaMetadataRetriever.METADATA_KEY_DURATION,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            ).joinToString(",") { retriever.extractMetadata(it) ?: "" }
        } catch (e: Exception) {
            ""
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }
}
