/*
 * Plays a PAG animation template in a PAGView and keeps an optional local audio track in step with
 * it, as a PlayerControl. playTemplate builds the composition, starts the audio first when the
 * file exists, and registers view callbacks that forward start, progress and completion events to
 * the PlaybackListener and rewind or stop the audio. pause, resume, seekTo and stop act on the
 * shared composition and do nothing until playTemplate has set one or after destroy clears it.
 */
package com.beldanex.fans.basic.player.pag

import android.content.Context
import android.os.Bundle
import android.view.View
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.biz.arrecording.rxandroidaudio.AudioPlayerController
import com.beldanex.fans.biz.arrecording.rxandroidaudio.PlayConfig
import com.beldanex.fans.biz.arrecording.rxandroidaudio.SimpleObserver
import com.beldanex.fans.basic.player.event.PlayerEvent
import com.beldanex.fans.biz.mediadetail.PlayerControl
import com.beldanex.fans.remas.util.FileUtils
import com.mpaas.mas.adapter.api.MPLogger
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.libpag.PAGFile
import org.libpag.PAGView
import media.MediaSource
import player.PlaybackListener

class PagPlayerImpl(context: Context) : PlayerControl {
    /**
     * Shared singleton controller; the audio helpers below only touch it when its media player is
     * non-null.
     */
    val rxAudioPlayer: AudioPlayerController by lazy { AudioPlayerController.getInstance() }
    /**
     * Created on first access, so reading view or isPlaying builds the PAGView with the
     * constructor's context.
     */
    val pagView: PAGView by lazy {
        PAGView(context);
    }
    private var composition: PAGFile? = null
    /**
     * Composition time captured by pause and restored by resume, in the same units that
     * currentTime() returns.
     */
    private  var pausePosition:Long = 0
    private var pagItem: MediaSource? = null
    private var listener: PlaybackListener? = null
    /**
     * Set only by the audio subscription's onNext; until then resumeAudio does nothing.
     */
    private var audioPrepared:Boolean = false
    private var pagViewListener: PAGView.PAGViewListener? = null

    override val view: View
        get() = pagView

    override fun playTemplate(source: MediaSource?) {
        this.pagItem = source
        // The source is stored before this check, so getPagItem returns it even when there is no
        // template to play.
        if (source?.pagTemplate == null) {
            return
        }
        listener?.onEvent(PlayerEvent("beebus://playerinfo/play_start").also {
        })

        val audioUrl = source.pagTemplate?.audio?.url
        // The audio counts only if the URL names a file that already exists on the device.
        val hasAudio = !audioUrl.isNullOrEmpty() && File(audioUrl).exists()
        if (hasAudio) {
            rxAudioPlayer.play(
                    PlayConfig.fromFile(
                            FileUtils.getFileByPath(audioUrl!!)
                    ).setLooping(false)
                            .build()
            )
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : SimpleObserver<Boolean>() {
                        override fun onNext(t: Boolean) {
                            pagView.post {
                                // Without a composition there is nothing to play, so the audio is stopped.
                                if (composition == null) {
                                    stopAudio()
                                    return@post
                                }
                                // The animation starts here, after the audio is ready, so sound and
                                // picture begin together.
                                audioPrepared = true
                                resumeAudio()
                                pagView.play()
                            }
                        }
                    })
        }


        composition = PagTemplate.generatePagFile(source.pagTemplate!!, false)
        pagView.composition = composition
        // A template that fails to build also stops any audio that was just started.
        if (composition == null) {
            stopAudio()
            return
        }
        composition!!.setCurrentTime(0)
        pagViewListener?.let { pagView.removeListener(it) }
        val viewListener = object : PAGView.PAGViewListener {
            override fun onAnimationStart(view: PAGView?) {
                listener?.onEvent(PlayerEvent("beebus://playerinfo/real_start"))
                state
            }

            override fun onAnimationEnd(view: PAGView?) {
                listener?.onEvent(PlayerEvent("beebus://playerinfo/complete"))
                stopAudio()
                state
            }

            override fun onAnimationCancel(view: PAGView?) {}
            override fun onAnimationRepeat(view: PAGView?) {
                rewindAudio()
                state
            }

            override fun onAnimationUpdate(view: PAGView?) {
                listener?.onEvent(PlayerEvent("beebus://playerinfo/progress_update").also {
                    var progress = composition?.progress ?: 0.0
                    // The return leaves onAnimationUpdate itself, so no progress event is sent
                    // before 1% of the animation has played.
                    if (progress < 0.01) {
                        return
                    }
                    it.data = Bundle().apply {
                        // Progress is a fraction and duration is in whole seconds, e.g. 0.5 × 10
                        // gives 5.
                        putLong("progress", (progress * duration).toLong())
                        putLong("duration", duration.toLong())
                    }
                })
                state
            }
        }
        pagViewListener = viewListener
        pagView.addListener(viewListener)
        // With a local audio track, playback starts once the audio is ready
        if (!hasAudio) {
            pagView.play()
        }

    }

    override val duration: Int
        get() = ((composition?.duration() ?: 0L) / 1000 / 1000).toInt()

    override val isPlaying: Boolean
        get() = pagView.isPlaying

    override fun setMuted(mute: Boolean) {

    }

    override fun pause() {
        if (composition == null) {
            return
        }
        // The view is stopped before the time is read, so the saved position is where playback
        // actually halted.
        pagView.stop()
        pausePosition = composition?.currentTime() ?: 0
        listener?.onEvent(PlayerEvent("beebus://playerinfo/pause"))

        pauseAudio()

    }

    override fun resume() {
        if (composition == null) {
            return
        }
        composition!!.setCurrentTime(pausePosition)
        pagView.play()
        resumeAudio()
    }

    override fun seekTo(milliSec: Long) {
        if (composition == null) {
            return
        }
        composition!!.setCurrentTime(milliSec * 1000)
        pagView.play()
    }

    override fun setLooping(isLooping: Boolean) {
        if (isLooping) {
            // In libpag a repeatCount of 0 repeats forever and 1 plays once.
            pagView.repeatCount = 0;
        } else {
            pagView.repeatCount = 1
        }
    }

    override fun stop() {
        if (composition == null) {
            return
        }
        // Rewinding before stopping means a later resume or play restarts from the beginning.
        composition!!.setCurrentTime(0)
        pagView.stop()
        stopAudio()
    }

    override fun getListener(): PlaybackListener? {
        return this.listener
    }

    override fun getPagItem(): MediaSource? {
        return pagItem
    }

    override fun destroy() {
        // The composition is dropped, so pause, resume, seekTo and stop do nothing from then
        // on.
        composition = null
        pagViewListener?.let { pagView.removeListener(it) }
        pagViewListener = null
        stopAudio()
    }

    // Playback state hook; currently always null
    val state: PagState?
        get() {
            return null
        }

    private fun resumeAudio() {
        if (!audioPrepared) {
            return
        }
        try {
            if (rxAudioPlayer.getMediaPlayer() != null) {
                rxAudioPlayer.resume()
            }

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            MPLogger.event("pag_audio_error", mapOf("state" to "resume"))
        }
    }

    private fun pauseAudio() {
        if (rxAudioPlayer.getMediaPlayer() != null) {
            // Pausing only a playing player avoids calling pause on a stopped or unprepared one.
            if (rxAudioPlayer.getMediaPlayer()!!.isPlaying) {
                rxAudioPlayer.pause()
            }
        }
    }

    private fun rewindAudio() {
        if (rxAudioPlayer.getMediaPlayer() != null) {
            if (rxAudioPlayer.getMediaPlayer()!!.isPlaying) {
                // Each animation repeat restarts a playing audio track from its start, so the two
                // stay aligned.
                rxAudioPlayer.getMediaPlayer()!!.seekTo(0)
            }
        }
    }

    private fun stopAudio() {
        if (rxAudioPlayer.getMediaPlayer() != null) {
            rxAudioPlayer.stopPlay()
        }
    }

    fun setListener(listener: PlaybackListener?) {
        this.listener = listener
    }
}
