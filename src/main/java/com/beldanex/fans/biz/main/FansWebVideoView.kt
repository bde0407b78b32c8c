/*
 * Embeds a locally cached guide video into a caller-supplied parent view, and falls back to a
 * remote backup image when there is no video path or playback fails. addVideoView checks the
 * lifecycle, builds a tagged FrameLayout and a FansPlayerManager, places the container or image at
 * index 0 of the parent, and reports outcomes through the PlayResultCallback. pause and resume
 * share the wasPlaying flag, while release and destroy detach the container and tear down the
 * player. Every outcome is tracked as a numbered play event.
 */
package com.beldanex.fans.biz.main

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.biz.mediadetail.FansPlayerManager
import com.beldanex.fans.biz.tab3.GuideMediaManager
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.trackEventVarargs
import com.beldanex.kui.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.mpaas.mas.adapter.api.MPLogger
import java.io.PrintWriter
import java.io.StringWriter
import media.MediaSource
import player.PlayResultCallback
import player.PlayerEventListener

class FansWebVideoView {
    private var container: FrameLayout? = null
    private var backupImage: ImageView? = null
    private var playerManager: FansPlayerManager? = null

    fun addVideoView(
        view: ViewGroup,
        x: String,
        y: String,
        width: String,
        height: String,
        listener: PlayResultCallback,
        activity: FragmentActivity,
        lifecycle: Lifecycle?
    ) {
        // A missing lifecycle, or one below CREATED, reports false before any view or player is
        // built.
        if (lifecycle == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            listener.onResult(false)
            return
        }

        // A video container is already attached to this parent
        val child = view.getChildAt(0)
        // Only index 0 is checked because both the container and the image are always inserted
        // there. The tag is compared by reference to the same literal assigned below.
        if (child != null && child.tag === "YKContainer") {
            listener.onResult(false)
            return
        }

        container = FrameLayout(activity).apply {
            this.tag = "YKContainer"
        }

        // The image view is created once and reused across calls, while the container is rebuilt
        // on every call.
        if (backupImage == null) {
            backupImage = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }

        // Empty, non-numeric, zero or negative values leave the position at its default. For
        // example, "120" gives 120f and "-5" is ignored.
        if (!StringUtils.isEmpty(x)) {
            val i = x.toIntOrNull()
            if (i != null && i > 0) {
                container?.x = i.toFloat()
                backupImage?.x = i.toFloat()
            }
        }
        if (!StringUtils.isEmpty(y)) {
            val i = y.toIntOrNull()
            if (i != null && i > 0) {
                container?.y = i.toFloat()
                backupImage?.y = i.toFloat()
            }
        }

        val widthI = if (!StringUtils.isEmpty(width)) width.toIntOrNull() else null
        val heightI = if (!StringUtils.isEmpty(height)) height.toIntOrNull() else null
        // -1 is MATCH_PARENT, so a width of "0" or "abc" fills the parent.
        val valWidth = if (widthI != null && widthI > 0) widthI else -1
        val valHeight = if (heightI != null && heightI > 0) heightI else -1
        val layoutParams = ViewGroup.LayoutParams(valWidth, valHeight)

        // The container is both the player and root view. Autoplay starts playback once a media
        // source is set.
        playerManager = FansPlayerManager.Builder().apply {
            setActivity(activity)
            setPlayerContainer(container)
            setRootView(container)
            setAutoPlay(true)
            setScaleMode(1)
        }.build()

        // This fallback is shared by the image-only path and the player's onError. A null or empty
        // URL reports false and tracks code 11.
        val loadBackUpImage: (String?) -> Unit = loadBackUpImage@{ backupImageUrl ->
            if (backupImageUrl.isNullOrEmpty()) {
                listener.onResult(false)
                trackPlayEvent(11, "backup_image is empty")
                return@loadBackUpImage
            }
            backupImage?.let { bg ->
                DensityUtils.removeFromParent(bg)
                // Inserting at index 0 keeps the image behind the parent's other children.
                view.addView(bg, 0, layoutParams)
            }

            val requestBuilder = Glide.with(AppContextHolder.getContext())
                .load(backupImageUrl)
            // backupImage is non-null here, since it is assigned above and never cleared. Glide's
            // callbacks turn the load result into the listener result and event 10 or 11.
            requestBuilder.into(object : DrawableImageViewTarget(backupImage!!) {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    listener.onResult(false)
                    trackPlayEvent(11, "load_failed")
                }
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    listener.onResult(true)
                    trackPlayEvent(10)
                }
            })
        }

        try {
            val localVideoPath = GuideMediaManager.getLocalVideoPath()
            val backupImageUrl = GuideMediaManager.getBackUpImageUrl()

            // With neither source available, the callback gets false and no event is tracked.
            if (localVideoPath.isNullOrEmpty() && backupImageUrl.isNullOrEmpty()) {
                listener.onResult(false)
                return
            }

            if (localVideoPath.isNullOrEmpty()) {
                loadBackUpImage(backupImageUrl)
                return
            }

            // The container is attached only when a local video path exists.
            container?.let { container ->
                DensityUtils.removeFromParent(container)
                view.addView(container, 0, layoutParams)
            }

            val mediaSource = MediaSource.create(localVideoPath, true)
            playerManager?.setMediaSource(mediaSource)
            playerManager?.setPlayerListener(object : PlayerEventListener {
                override fun onError(errCode: Int, errMsg: String?) {
                    // Fall back to the backup image when the video cannot be played
                    ThreadUtils.getMainHandler().post {
                        DensityUtils.removeFromParent(container)
                        loadBackUpImage(backupImageUrl)
                    }
                    trackPlayEvent(1, "errCode: $errCode errMsg: $errMsg")
                }

                override fun onRenderStart() {
                    // Once the first frame renders, any attached backup image is removed and
                    // success is reported.
                    ThreadUtils.getMainHandler().post {
                        backupImage?.let {
                            DensityUtils.removeFromParent(it)
                        }
                        listener.onResult(true)
                    }
                    trackPlayEvent(0)
                }
            })
        } catch (e: Throwable) {
            // The stack trace is rendered into a string so it can go into the log event, marked
            // with result "-1".
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            val exceptionString = sw.toString()
            val paramMap = mutableMapOf(
                "errorTrace" to exceptionString,
                "msg" to (e.message ?: "")
            )
            paramMap["result"] = "-1"
            MPLogger.event("guide_video_play_error", "exception", paramMap)

            pw.close()

            listener.onResult(false)
        }
    }

    /**
     * Nulls the player and the container but keeps the backup image view for reuse.
     */
    fun release() {
        playerManager?.let {
            it.stop()
            it.release()
            playerManager = null
        }

        container?.let {
            DensityUtils.removeFromParent(it)
        }
        container = null
    }

    // Whether the player was playing when paused, so resume() restarts it
    private var wasPlaying = false

    /**
     * wasPlaying is only ever set to true here. resume is what clears it.
     */
    fun pause() {
        playerManager?.let {
            if (it.isPlaying()) {
                wasPlaying = true
            }
            it.pause()
        }
    }

    /**
     * Playback restarts only if a container still exists, so nothing resumes after release or
     * destroy. The flag is cleared either way.
     */
    fun resume() {
        container?.let {
            playerManager?.let {
                if (wasPlaying) {
                    it.resume()
                }
            }
        }
        wasPlaying = false
    }

    /**
     * Unlike release, this pauses before stopping and keeps the playerManager reference.
     */
    fun destroy() {
        container?.let {
            DensityUtils.removeFromParent(it)
        }
        container = null

        playerManager?.let {
            it.pause()
            it.stop()
            it.release()
        }
    }

    /**
     * Codes used: 0 render started, 1 player error, 10 image shown, 11 image missing or failed to
     * load. msg is added only when given.
     */
    private fun trackPlayEvent(code: Int, msg: String? = null) {
        val map = mutableMapOf<String, String>("code" to code.toString())
        if (msg != null) {
            map["msg"] = msg
        }
        trackEventVarargs("space_guidevideo_play", map)
    }
}
