/*
 * One track of MultiAudioManager: a MediaPlayer that takes the page's AudioConfig and answers each
 * command through a callback with a code (0 done, 10001 the player failed) and a message. Stop
 * rewinds instead of tearing the player down, so a stopped track can be played again; a track the
 * app paused for going to the background is resumed when it comes back.
 */
package audio

import android.media.MediaPlayer
import com.beldanex.gaia.platform.media.AudioConfig

class HiAudioPlayer : MediaPlayer() {

    private var prepared = false
    private var config: AudioConfig? = null
    private var pausedOnBackground = false

    init {
        super.setOnPreparedListener { prepared = true }
    }

    override fun setOnPreparedListener(listener: OnPreparedListener?) {
        super.setOnPreparedListener { mp ->
            prepared = true
            listener?.onPrepared(mp)
        }
    }

    /**
     * A null config changes nothing. The speed can only be set once the track is prepared.
     */
    fun applyConfig(config: AudioConfig?) {
        if (config == null) return
        this.config = config
        isLooping = config.isLooping()
        val volume = config.volume.toFloat().coerceIn(0f, 1f)
        setVolume(volume, volume)
        if (prepared && config.speed > 0) {
            runCommand(null) { playbackParams = playbackParams.setSpeed(config.speed.toFloat()) }
        }
    }

    /**
     * Before preparation ends there is nothing to start: the prepared listener starts the track.
     */
    fun playWithCallback(callback: (Int, String) -> Unit) {
        pausedOnBackground = false
        runCommand(callback) { if (prepared) start() }
    }

    fun pauseWithCallback(callback: (Int, String) -> Unit) {
        runCommand(callback) { if (isPlaying) pause() }
    }

    fun stopWithCallback(callback: (Int, String) -> Unit) {
        runCommand(callback) {
            if (isPlaying) pause()
            if (prepared) seekTo(0)
        }
    }

    /**
     * Tracks whose config allows background play keep playing.
     */
    fun pauseOnBackground(callback: (Int, String) -> Unit) {
        if (config?.backgroundPlay == true || !isPlaying) return
        runCommand(callback) {
            pause()
            pausedOnBackground = true
        }
    }

    fun resumeOnForeground(callback: (Int, String) -> Unit) {
        if (!pausedOnBackground) return
        pausedOnBackground = false
        runCommand(callback) { start() }
    }

    override fun release() {
        prepared = false
        super.release()
    }

    private fun runCommand(callback: ((Int, String) -> Unit)?, command: () -> Unit) {
        try {
            command()
            callback?.invoke(0, "")
        } catch (e: IllegalStateException) {
            callback?.invoke(10001, e.message ?: "illegal player state")
        }
    }
}
