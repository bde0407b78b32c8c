/*
 * The video editor's music choice, shared by the edit screen and the music picker: the chosen
 * track (and the name of the last one, to find it again in a reloaded list), whether background
 * music and the original sound are on, and the listener that the screen plays and mutes by.
 */
package music

class MusicSelector {

    interface MusicSelectListener {
        fun onMusicSelected(item: MusicItem?)
        fun onMusicCleared()
        fun onPreviewChanged(playing: Boolean)
        fun onOriginalSoundToggled(playing: Boolean)
    }

    private var listener: MusicSelectListener? = null

    var selectedItem: MusicItem? = null
        set(value) {
            field = value
            if (value == null) {
                isMusicSelected = false
                listener?.onMusicCleared()
            }
        }

    /** The name of the last track chosen; kept when the choice is cleared. */
    var selectedName: String? = null
        private set

    var isMusicSelected: Boolean = false

    var isIncidental: Boolean = false

    var isOriginalAudio: Boolean = true
        set(value) {
            field = value
            listener?.onOriginalSoundToggled(value)
        }

    /** The recorded video carries a sound track of its own. */
    var hasOriginalAudio: Boolean = true

    /** The music list's source; null asks for the AR shooting list. */
    var sourceType: String? = null

    fun setListener(listener: MusicSelectListener?) {
        this.listener = listener
    }

    val selectedMusic: MusicItem?
        get() = selectedItem

    /** Whether the rendered mix keeps the video's original sound (the processor's scene voice). */
    val volume: Boolean
        get() = isOriginalAudio

    fun hasOriginalAudio(): Boolean = hasOriginalAudio

    /** Commits a downloaded track as the background music. */
    fun selectItem(item: MusicItem?) {
        selectedItem = item
        if (item != null) {
            selectedName = item.name
            isIncidental = true
            isMusicSelected = true
            listener?.onMusicSelected(item)
        }
    }

    /** Stops the preview of the track being left. */
    fun stop() {
        listener?.onPreviewChanged(false)
    }
}
