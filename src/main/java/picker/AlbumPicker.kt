/*
 * Builds the launch intent for the album screen and reads its answer back; of the creator's
 * options, only the maximum count and the MIME types are put into the intent, and every option
 * call returns the creator so calls chain.
 */
package picker

import android.app.Activity
import android.content.Intent
import capture.CaptureConfig
import compress.CompressCallback
import com.beldanex.fans.foundation.album.matisse.MimeType
import engine.AlbumImageEngine

/**
 * Opens the album for a result: `from(activity).choose(types, ...)` gives a creator whose options
 * go to [AlbumPickerActivity]; `forResult` starts it. The picked items come back with result code
 * [RESULT_PICKED] and are read with [obtainUris] and [obtainPaths].
 */
class AlbumPicker private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator =
        SelectionCreator(activity, mimeTypes)

    class SelectionCreator internal constructor(
        private val activity: Activity,
        private val mimeTypes: Set<MimeType>
    ) {
        // Goes out as EXTRA_MAX; the album screen allows multiple picks only above 1 and keeps the
        // first max items, so maxSelectable(3) with five picked returns three.
        private var maxSelectable = 1

        fun theme(themeId: Int) = this
        fun gridExpectedSize(size: Int) = this
        fun countable(countable: Boolean) = this
        fun maxSelectable(max: Int) = apply { maxSelectable = max }
        fun showSingleMediaType(single: Boolean) = this
        fun imageEngine(engine: AlbumImageEngine) = this
        fun capture(enable: Boolean) = this
        fun captureStrategy(config: CaptureConfig) = this
        fun originalEnable(enable: Boolean) = this
        fun thumbnailSize(size: Int) = this
        fun compress(callback: CompressCallback) = this
        fun videoDuration(seconds: Int) = this
        fun maxVideoLength(seconds: Int) = this

        /** The album screen's intent, for a caller that starts it through its own launcher. */
        fun createIntent(): Intent {
            val intent = Intent(activity, AlbumPickerActivity::class.java)
            intent.putExtra(AlbumPickerActivity.EXTRA_MAX, maxSelectable)
            intent.putExtra(AlbumPickerActivity.EXTRA_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
            return intent
        }

        fun forResult(requestCode: Int) {
            activity.startActivityForResult(createIntent(), requestCode)
        }
    }

    companion object {
        /**
         * Returned instead of RESULT_OK, so callers must compare against this code; a cancel or an
         * empty pick gives RESULT_CANCELED.
         */
        const val RESULT_PICKED = 1021
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        @JvmStatic
        fun from(activity: Activity) = AlbumPicker(activity)

        @JvmStatic
        fun obtainUris(data: Intent?): List<String>? = data?.getStringArrayListExtra(EXTRA_RESULT_SELECTION)

        @JvmStatic
        fun obtainPaths(data: Intent?): List<String>? = data?.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH)
    }
}
