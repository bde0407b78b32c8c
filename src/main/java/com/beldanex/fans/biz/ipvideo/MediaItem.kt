/*
 * What the IP video preview plays: the source, its cover image, its length (ms, 0 when unknown)
 * and whether the cover stays hidden.
 */
package com.beldanex.fans.biz.ipvideo

import media.MediaSource

class MediaItem(
    val mediaSource: MediaSource,
    private val coverUrl: String,
    private val duration: Long = 0,
    private val coverHidden: Boolean = false
) {
    fun getCoverUrl(): String = coverUrl

    fun getVideoUrl(): String? = mediaSource.url()

    fun getDuration(): Long = duration

    fun isCoverHidden(): Boolean = coverHidden
}
