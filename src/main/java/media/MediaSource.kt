/*
 * What the app hands its player to play: a Youku video id, a URL or a local file, whether it is a
 * video (or audio only), whether it loops, and the cover, author and business type shown with it.
 */
package media

import com.beldanex.fans.biz.aigc.meta.PagTemplate

class MediaSource private constructor(
    private val vid: String?,
    private val url: String?,
    private val path: String?,
    val isVideo: Boolean
) {
    var bizType: String? = null
        private set
    var coverUrl: String? = null
        private set
    var authorName: String? = null
        private set
    var isLoop: Boolean = true
        private set
    /** True starts the source as soon as a player is given it, not on the player's first resume. */
    var isAutoPlay: Boolean = false
        private set
    /** Where playback starts, in ms; 0 from the beginning. */
    var startTime: Long = 0
        private set

    /**
     * The PAG template a template player plays for this source, where there is one.
     */
    var pagTemplate: PagTemplate? = null

    /**
     * The stream URLs by quality, where the feed gives them; a page plays the source's url.
     */
    var highQualityUrl: String? = null
    var middleQualityUrl: String? = null
    var lowQualityUrl: String? = null

    /**
     * The id the player and the feed know this source by: the vid, else the URL, else the path.
     */
    fun id(): String? = vid ?: url ?: path

    fun vid(): String? = vid

    fun getVideoId(): String? = vid

    /**
     * Where the media is fetched from: the URL, else the local path.
     */
    fun url(): String? = url ?: path

    fun path(): String? = path

    fun isLocal(): Boolean = path != null

    fun setBizType(bizType: String?): MediaSource = apply { this.bizType = bizType }

    fun setCoverUrl(coverUrl: String?): MediaSource = apply { this.coverUrl = coverUrl }

    fun setAuthorName(authorName: String?): MediaSource = apply { this.authorName = authorName }

    fun setLoop(loop: Boolean): MediaSource = apply { this.isLoop = loop }

    fun setAutoPlay(autoPlay: Boolean): MediaSource = apply { this.isAutoPlay = autoPlay }

    fun setStartTime(startTime: Long): MediaSource = apply { this.startTime = startTime }

    override fun toString(): String = "MediaSource(id=${id()}, video=$isVideo)"

    companion object {
        @JvmStatic
        fun fromVid(vid: String?, isVideo: Boolean): MediaSource = MediaSource(vid, null, null, isVideo)

        @JvmStatic
        fun fromUrl(url: String?, isVideo: Boolean): MediaSource = MediaSource(null, url, null, isVideo)

        @JvmStatic
        fun fromPath(path: String?, isVideo: Boolean): MediaSource = MediaSource(null, null, path, isVideo)

        @JvmStatic
        fun fromFilePath(path: String?, isVideo: Boolean): MediaSource = fromPath(path, isVideo)

        /**
         * A local file to preview.
         */
        @JvmStatic
        fun create(path: String?, isPreview: Boolean): MediaSource = fromPath(path, isPreview)

        @JvmStatic
        fun constructSimpleMediaInfoByLocalPath(path: String?, isVideo: Boolean): MediaSource = fromPath(path, isVideo)
    }
}
