/*
 * Bridges MediaHost's play, pause, stop and release requests to per-id audio players held in one
 * shared map, so several tracks can play at once. The companion's init registers the handlers, and
 * all of them route to a single instance. queryAndPlay either reuses the player already held for
 * the id or builds a new one from an https URL or a downloaded file path. Every outcome goes
 * through reportResult, which turns a numeric code into a JsApiResult for the caller and a
 * multi_audio tracking event. Players stay in the map from createPlayer until release, and app
 * background and foreground events pause and resume all of them when a config flag allows.
 */
package com.beldanex.fans.basic.player

import android.media.MediaPlayer
import audio.HiAudioPlayer
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.trackEventVarargs
import com.beldanex.gaia.platform.media.AudioConfig
import com.beldanex.gaia.platform.media.MediaHost
import com.beldanex.gaia.platform.media.MediaResults
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import jsapi.JsApiResult
import kotlin.jvm.JvmStatic
import callback.DownloadCallback

class MultiAudioManager {

    companion object {

        /**
         * Shared by every handler: one player per caller id, added at the end of createPlayer and
         * removed only in release.
         */
        private val players = mutableMapOf<String, HiAudioPlayer>()

        @JvmStatic
        private val instance: MultiAudioManager = MultiAudioManager()

        /**
         * Null until isJsapiEnabled first reads the config; after that the value is kept for the
         * life of the process.
         */
        private var jsapiEnabled: Boolean? = null

        fun isJsapiEnabled(): Boolean = instance.isJsapiEnabled()

        /**
         * Runs when the companion is first initialized, after players and instance are set, so
         * each registered lambda forwards to the single instance.
         */
        init {
            MediaHost.play { id, url, config, completion ->
                instance.queryAndPlay(id, url, config, completion)
            }
            MediaHost.pause { id, completion ->
                instance.pause(id, completion)
            }
            MediaHost.stop { id, completion ->
                instance.stop(id, completion)
            }
            MediaHost.release { id, completion ->
                instance.release(id, completion)
            }
        }

        /**
         * Wired only when the config asks for a completion callback; a finished track is released
         * and its id freed, so the next play for that id builds a new player.
         */
        @JvmStatic
        fun onPlaybackCompleted(
            id: String,
            completion: ((JsApiResult) -> Unit)?,
            mp: MediaPlayer,
        ) {
            instance.release(id, completion)
        }

        @JvmStatic
        fun onPlayerPrepared(
            mHiAudioPlayer: HiAudioPlayer,
            id: String,
            completion: ((JsApiResult) -> Unit)?,
            mp: MediaPlayer,
        ) {
            // Playback starts only once preparation finishes, and success (code 0) is reported at
            // that point rather than when createPlayer returns.
            mHiAudioPlayer.start()
            instance.reportResult(0, "play", id, "", completion);
        }

        @JvmStatic
        fun onAppBackground() {
            // Both lifecycle hooks do nothing unless the new_audio_jsapi_enable config is the
            // string "true".
            if (!instance.isJsapiEnabled()) {
                return
            }
            players.forEach {
                // Background and foreground results carry an empty id and no completion, so they
                // only produce tracking events.
                it.value.pauseOnBackground { code, msg ->
                    instance.reportResult(code, "pause", "", msg, null)
                }
            }
        }

        @JvmStatic
        fun onAppForeground() {
            if (!instance.isJsapiEnabled()) {
                return
            }
            players.forEach {
                it.value.resumeOnForeground { code, msg ->
                    instance.reportResult(code, "play", "", msg, null)
                }
            }
        }

    }

    private fun isCached(url: String): Boolean {
        return DefaultSessionHolder.session().isCached(DownloadFile(url))
    }

    /**
     * Starts a download of the URL through the shared session and hands the local file path to
     * callback on completion; a null result gives null, and start and progress events are ignored.
     */
    private fun fetchAudioUrl(url: String, callback: (resultUrl: String?) -> Unit) {
        val session = DefaultSessionHolder.session()
        val file = DownloadFile(url)
        session.newDownloadTask(file,
            object : DownloadCallback {
                override fun onStart() {

                }

                override fun onProgress(progress: DownloadProgress) {
                }

                override fun onComplete(result: DownloadResult?) {
                    callback.invoke(result?.filePath)
                }

            }).start()
    }

    private fun isJsapiEnabled(): Boolean {
        if (jsapiEnabled == null) {
            // Any value other than exactly "true" disables the feature; for example "TRUE"
            // compares unequal and yields false.
            jsapiEnabled = ConfigUtil.getConfig("new_audio_jsapi_enable", "false") == "true";
        }
        return jsapiEnabled ?: false
    }

    private fun reportResult(
        code: Int,
        action: String,
        id: String,
        msg: String,
        completion: ((JsApiResult) -> Unit)?,
    ) {
        // Each known code sends the matching MediaResults value to completion and logs a
        // multi_audio event with the stage; success omits msg. A code not listed here, for example
        // 10006, gets neither a callback nor an event.
        when (code) {
            0 -> {
                completion?.invoke(MediaResults.Default.success())
                trackEventVarargs("multi_audio", mapOf("code" to 0, "stage" to action, "id" to id))
            }
            10001 -> {
                completion?.invoke(MediaResults.Default.createFailed())
                trackEventVarargs(
                    "multi_audio",
                    mapOf("code" to 10001, "stage" to action, "id" to id, "msg" to msg)
                )
            }
            10002 -> {
                completion?.invoke(MediaResults.Default.downloadFailed())
                trackEventVarargs(
                    "multi_audio",
                    mapOf("code" to 10002, "stage" to action, "id" to id, "msg" to msg)
                )
            }
            10003 -> {
                completion?.invoke(MediaResults.Default.playerNotFound())
                trackEventVarargs(
                    "multi_audio",
                    mapOf("code" to 10003, "stage" to action, "id" to id, "msg" to msg)
                )
            }
            10004 -> {
                completion?.invoke(MediaResults.Default.invalidUrl())
                trackEventVarargs(
                    "multi_audio",
                    mapOf("code" to 10004, "stage" to action, "id" to id, "msg" to msg)
                )
            }
            10005 -> {
                // Duplicate creation is only tracked; the caller is not notified.
                trackEventVarargs(
                    "multi_audio",
                    mapOf("code" to 10005, "stage" to action, "id" to id, "msg" to msg)
                )
            }
        }
    }


    private fun createPlayer(
        id: String, url: String?, config: AudioConfig?, completion: ((JsApiResult) -> Unit)?
    ) {
        var newPlayer: HiAudioPlayer? = null
        try {
            // A second create for an id already in the map leaves the existing player untouched
            // and only tracks 10005.
            if (players.containsKey(id)) {
                reportResult(10005, "create", id, "", null)
            } else {
                val mHiAudioPlayer = HiAudioPlayer()
                newPlayer = mHiAudioPlayer
                // Looping defaults to false when no config is given.
                mHiAudioPlayer.setLooping(config?.isLooping() ?: false)
                mHiAudioPlayer.applyConfig(config)
                mHiAudioPlayer.setDataSource(url)
                if (config?.hasCompletionCallback() == true) {
                    mHiAudioPlayer.setOnCompletionListener {
                        onPlaybackCompleted(id, completion, it)
                    }
                }
                mHiAudioPlayer.setOnPreparedListener {
                    onPlayerPrepared(mHiAudioPlayer, id, completion, it)
                }
                mHiAudioPlayer.prepareAsync()
                // The player is stored right after prepareAsync, before preparation finishes, so a
                // play request arriving in between finds the id and goes to play instead of
                // creating another player.
                players[id] = mHiAudioPlayer
            }
        } catch (t: Throwable) {
            // Any throw from setup, including setDataSource, lands here; the player built here was
            // not yet stored under the id and is released before 10001 is reported.
            newPlayer?.release()
            reportResult(10001, "play", id, t.message.toString(), completion)
        }
    }

    private fun queryAndPlay(
        id: String, url: String?, config: AudioConfig?, completion: ((JsApiResult) -> Unit)?
    ) {
        // An id that already holds a player is resumed whatever url is passed, so a new url for
        // that id is ignored.
        if (players.containsKey(id)) {
            this.play(id, config, completion)
        } else if (url?.startsWith("https") == true) {
            if (isCached(url)) {
                // On this branch playback waits for the download and uses the local file path,
                // falling back to the original URL when the path is null or blank.
                fetchAudioUrl(url) { newUrl ->
                    if (newUrl === null || newUrl.isBlank()) {
                        createPlayer(id, url, config, completion)
                    } else {
                        createPlayer(id, newUrl, config, completion)
                    }
                }
            } else {
                // Play from the remote URL right away while the file is downloaded in the background.
                createPlayer(id, url, config, completion)
                // The download result here is not used for playback; only a missing path is
                // reported, as 10002 under the download stage.
                fetchAudioUrl(url) { newUrl ->
                    if (newUrl === null || newUrl.isBlank()) {
                        reportResult(10002, "download", id, "", completion)
                    }
                }
            }
        } else {
            reportResult(10004, "play", id, "", completion)
        }
    }

    private fun play(
        id: String, config: AudioConfig?, completion: ((JsApiResult) -> Unit)?
    ) {
        val mHiAudioPlayer = players[id]
        if (mHiAudioPlayer === null) {
            reportResult(10003, "play", id, "", completion)
            return;
        }
        // Config is reapplied on every play, so settings passed with a later play reach an
        // existing player.
        mHiAudioPlayer.applyConfig(config)
        // A track that is already playing is reported as success without being restarted.
        if (mHiAudioPlayer.isPlaying()) {
            reportResult(0, "play", id, "", completion)
        } else {
            mHiAudioPlayer.playWithCallback { code, msg ->
                reportResult(code, "play", id, msg, completion)
            }
        }
    }

    private fun pause(id: String, completion: ((JsApiResult) -> Unit)?) {
        val mHiAudioPlayer = players[id]
        if (mHiAudioPlayer === null) {
            reportResult(10003, "pause", id, "", completion)
            return;
        }
        mHiAudioPlayer.pauseWithCallback { code, msg ->
            reportResult(code, "pause", id, msg, completion)
        }
    }

    private fun stop(id: String, completion: ((JsApiResult) -> Unit)?) {
        val mHiAudioPlayer = players[id]
        if (mHiAudioPlayer === null) {
            reportResult(10003, "stop", id, "", completion)
            return;
        }
        mHiAudioPlayer.stopWithCallback { code, msg ->
            reportResult(code, "stop", id, msg, completion)
        }
    }

    private fun release(id: String, completion: ((JsApiResult) -> Unit)?) {
        val mHiAudioPlayer = players[id]
        if (mHiAudioPlayer === null) {
            reportResult(10003, "end", id, "", completion)
            return;
        }
        // Stopping happens only for a playing track; in either case the player is released and its
        // entry removed, so later calls for the id report 10003 until it is created again.
        if (mHiAudioPlayer.isPlaying()) {
            mHiAudioPlayer.stopWithCallback { code, msg ->
                reportResult(code, "end", id, msg, completion)
            }
        } else {
            reportResult(0, "end", id, "", completion)
        }
        mHiAudioPlayer.release()
        players.remove(id)
    }
}
