/*
 * Plays short sound effects from URLs through a SoundPool limited to three streams. play downloads
 * the URL and loads the file path once. A path that is already loaded plays at once; a new one
 * plays from the load-complete listener. Two maps link sample id and path both ways, and
 * playingStreams holds the newest stream ids that pauseAll, resumeAll and stopAll act on.
 */
package com.beldanex.fans.basic.player

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.beldanex.fans.remas.DefaultSessionHolder
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback

class SoundPoolHelper {

//  @property 创建 SoundPool

    private var soundPool : SoundPool? = null
//  @property 流队列
    private val playingStreams = ArrayDeque<Int>()
//  @property 音效 id, URL
    private val urlsById = mutableMapOf<Int, String>()
//  @property URL, 音效 id
    private val idsByUrl = mutableMapOf<String, Int>()
//  @property URL, 是否循环
    private val loopByUrl = mutableMapOf<String, Boolean>()
//  @property 最大流
    private val maxStreams = 3
//  @property 错误码
    private val errorCode = 31
//  @property 无效 id
    private val invalidId = -1
//  @property 回调
    var errorCallback: (Int, String) -> Unit = { i: Int, s: String -> }

    init {
//      @see SoundPool.Builder() -> soundPool
        val audioAttributes = AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(maxStreams)
            .setAudioAttributes(audioAttributes)
            .build()
        // A non-zero status drops the sample from both maps, unloads it and reports errorCode with
        // its path. Status 0 starts playback, which is how a fresh load gets played.
        soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status != 0) {
                // Read before the maps are cleared, so the callback can still name the failed
                // path.
                val url = urlsById[sampleId]  // URL
                if (urlsById.containsKey(sampleId)) {
                    urlsById[sampleId]?.let { idsByUrl.remove(it) }
                    urlsById.remove(sampleId)
                }
                soundPool.unload(sampleId)
                errorCallback(errorCode, url ?: "")
            } else {
                playSound(sampleId)
            }
        }
    }

//  @method 跟踪播放流
    private fun trackStream(streamId: Int) {
//      @condition [流队列 >= 最大流容量]
        if (playingStreams.size >= maxStreams) {
            // Keeps only the newest maxStreams ids. With 5, 6 and 7 tracked, playing 8 drops 5 and
            // leaves 6, 7, 8, so the bulk calls no longer reach stream 5.
            playingStreams.removeFirst()
        }
        playingStreams.addLast(streamId)
    }

//  @method 播放音效 arg: id
    private fun playSound(id: Int?) {
        var url = ""
        // A null id skips playback. The loop flag is looked up by the path the id maps to, and
        // only a stored true loops forever.
        id?.let {
//          @see id -> urlsById
            urlsById[it]?.let { it1 -> url = it1 }
//          @see url -> loopByUrl[url] -> loop = true || false || null, judge 循环播放
            val loop = loopByUrl[url]
//          @see SoundPool.play(soundID, leftVolume, rightVolume, priority, loop (-1 循环播放, 0 播放一次), rate) -> streamId, 非 0 表示成功 => streamId
//          @note loop ? -1 : 0 因为 Kotlin 语言 没有三目运算符, 使用 IF ... ELSE
            soundPool?.let { trackStream(it.play(id, 1.0f, 1.0f, 1, if (loop == true) -1 else 0, 1.0f)) }
        }
        // Sent after every call, whether or not anything played, with code 0 and the id's path or
        // an empty string.
        errorCallback(0, id?.let { urlsById[it] } ?: "")
    }

//  @method 加载音效 arg: URL
//  @note 已存在 return true else return false
//  @see SoundPool.load(url, priority)
//  @note urlsById[id] = url -> idsByUrl[url] = id
    private fun loadSound(url: String): Boolean {
//      @note 已加载
        if (idsByUrl.containsKey(url)) {
            // Returning true makes play start the sound directly. A new load returns false and
            // plays from the load-complete listener instead.
            return true
        }
        soundPool?.let {
            val id = it.load(url, 1)
            urlsById[id] = url
            idsByUrl[url] = id
        }
        return false
    }

//  @method 下载 url, 回调结果路径
    private fun fetchUrl(url: String, callback: (String?) -> Unit) {
        DefaultSessionHolder.instance.session().createDownload(DownloadFile(url), LoadCallback(callback)).start()
    }

//  @callback DownloadCallback
    private class LoadCallback(private val callback: (String?) -> Unit) : DownloadCallback {

        override fun onStart() {
        }

        override fun onProgress(progress: DownloadProgress) {
        }

        override fun onComplete(result: DownloadResult?) {
            callback(result?.filePath)
        }
    }

//  @method api
    fun play(url: String, loop: Boolean) {
//      @process - url -> id -> stream -> list
//      @failure errorCallback
        fetchUrl(url) { it ->
            if (it.isNullOrBlank()) {
                // A null or blank download path is reported with invalidId and the requested URL.
                errorCallback(invalidId, url)
            } else {
                // Keyed by the downloaded file path, the same key loadSound and the listener use,
                // not by the requested URL.
                loopByUrl[it] = loop
                if (loadSound(it)) {
                    playSound(idsByUrl[it])
                }
            }
        }
    }

    fun pauseAll() {
        for (playingStream in playingStreams) {
            soundPool?.pause(playingStream)
        }
    }

    fun resumeAll() {
        for (playingStream in playingStreams) {
            soundPool?.resume(playingStream)
        }
    }

    fun stopAll() {
        for (playingStream in playingStreams) {
            soundPool?.stop(playingStream)
        }
    }

    fun release() {
//      @see urlsById -> unload
        for (id in urlsById.keys) {
            soundPool?.unload(id)
        }
//      @see soundPool -> release
        soundPool?.release()
    }

}
