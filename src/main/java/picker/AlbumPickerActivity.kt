package picker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import java.io.File

/**
 * The album screen of [AlbumPicker]: lets the user pick up to EXTRA_MAX items of the given types in
 * the system picker, copies each into the app's cache so the page gets a file path, and answers
 * [AlbumPicker.RESULT_PICKED] with the items' URIs and paths; backing out answers RESULT_CANCELED.
 */
class AlbumPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            val types = intent.getStringArrayExtra(EXTRA_TYPES)
            pick.type = if (types.orEmpty().all { it.startsWith("image/") }) "image/*" else "*/*"
            types?.let { pick.putExtra(Intent.EXTRA_MIME_TYPES, it) }
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX, 1) > 1)
            startActivityForResult(pick, REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val uris = ArrayList<Uri>()
        val clip: ClipData? = data?.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data?.data?.let { uris.add(it) }
        }
        val picked = uris.take(intent.getIntExtra(EXTRA_MAX, 1))
        if (resultCode != RESULT_OK || picked.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            val result = Intent()
            result.putStringArrayListExtra(AlbumPicker.EXTRA_RESULT_SELECTION, ArrayList(picked.map { it.toString() }))
            result.putStringArrayListExtra(AlbumPicker.EXTRA_RESULT_SELECTION_PATH, ArrayList(picked.map { copyToCache(it) }))
            setResult(AlbumPicker.RESULT_PICKED, result)
        }
        finish()
    }

    /** The item's file path: a file URI's own, else a copy in cache/album named by its type. */
    private fun copyToCache(uri: Uri): String {
        if (uri.scheme == "file") return uri.path!!
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val dir = File(cacheDir, "album").apply { mkdirs() }
        val file = File.createTempFile("pick_", ".$ext", dir)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }

    companion object {
        const val EXTRA_MAX = "maxSelectable"
        const val EXTRA_TYPES = "mimeTypes"
        private const val REQUEST_PICK = 1
    }
}
