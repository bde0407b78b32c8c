package media

import android.net.Uri
import android.webkit.MimeTypeMap
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.matisse.MimeType

/**
 * Tells whether a picked item is something the image pages cannot take: its type, read from the
 * content resolver or else from the file extension, is known and is none of the image types.
 */
object UriChecker {
    @JvmStatic
    fun isUnsupported(uri: String?): Boolean {
        if (uri.isNullOrEmpty()) return true
        val type = AppContextHolder.getContext().contentResolver.getType(Uri.parse(uri))
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri).lowercase()
            )
        return type != null && MimeType.ofImage().none { it.mimeTypeName == type }
    }
}
