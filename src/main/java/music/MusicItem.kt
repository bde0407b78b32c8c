/*
 * One background track of the AR video editor: its file id, name, remote url and MD5, the shown
 * duration text, its icon, and the local path once downloaded.
 */
package music

class MusicItem {
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var md5: String? = null
    var duration: String? = null
    var icon: String? = null
    var path: String? = null

    /** The row's title: the track's name. */
    val title: String?
        get() = name
}
