/*
 * Holds player arguments parsed with fastjson and builds a MediaSource from them. Most flags
 * arrive as strings and are read through the helper methods, and the replay setting is applied to
 * the built source.
 */
package com.beldanex.fans.biz.mediadetail.h5video.ui.main

import android.net.Uri
import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.matisse.internal.utils.PathUtils
import com.beldanex.fans.util.logDebug
import media.MediaSource

class H5VideoPlayerArgs {
    @JSONField(name = "packageId")
    var packageId: String? = null

    @JSONField(name = "pagePath")
    var pagePath: String? = null

    @JSONField(name = "vid")
    var vid: String? = null

    @JSONField(name = "videoUrl")
    var videoUrl: String? = null

    @JSONField(name = "videoFrame")
    var videoFrame: VideoFrame? = null

    @JSONField(name = "needsProgressNotification")
    var needsProgressNotification: String? = null

    @JSONField(name = "animation")
    var animation: String? = null

    @JSONField(name = "isNavigationBarHidden")
    var isNavigationBarHidden: String? = null

    /**
     * Defaults to "true"; a null or empty value also counts as replay needed, so only another
     * string such as "false" turns replay off.
     */
    @JSONField(name = "needsReplay")
    var needsReplay: String? = "true"

    @JSONField(name = "nativeContainerId")
    var nativeContainerId: Int? = null

    fun isReplayNeeded(): Boolean {
        return needsReplay.isNullOrEmpty() || needsReplay == "true"
    }

    fun convertToPlayMediaInfo(): MediaSource? {
        // When both sources are blank, no MediaSource is built and callers get null.
        if (videoUrl.isNullOrEmpty() && vid.isNullOrEmpty()) {
            logDebug("H5VideoPlayerArgs", "videoUrl and vid can not be null at the same time")
            return null
        }

        var playMediaInfo: MediaSource? = null
        // A non-empty videoUrl takes priority over vid; vid is used only when the URL is null or
        // empty.
        if (videoUrl.isNullOrEmpty()) {
            playMediaInfo = MediaSource.fromVid(
                vid,
                true
            )
        } else {
            // Path type 3 is played as a URL, and types 1 and 2 are resolved to a local file path
            // through the app context. Any other type is logged and leaves the result null.
            when (PathUtils.getPathType(videoUrl)) {
                3 -> {
                    playMediaInfo = MediaSource.fromUrl(
                        videoUrl,
                        true
                    )
                }
                1, 2 -> {
                    playMediaInfo = MediaSource.fromFilePath(
                        PathUtils.getPath(
                            AppContextHolder.getContext(),
                            Uri.parse(videoUrl)
                        ),
                        true
                    )
                }
                else -> logDebug("H5VideoPlayerArgs", "videoUrl is invalid")
            }
        }
        playMediaInfo?.setLoop(isReplayNeeded())
        return playMediaInfo
    }

    fun needProgressNotification(): Boolean {
        // Only the exact string "true" enables notification, so "TRUE" or null give false.
        return needsProgressNotification == "true"
    }
}
