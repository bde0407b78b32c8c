/*
 * Receives audio JS API calls, checks and converts their loosely typed argument maps, and forwards
 * them to AudioPlayerManager. handle picks a private method by option name. Each method checks the map,
 * reports JsApiErrors.invalidParams through the callback on bad input and then calls into
 * AudioPlayerManager. The callback is optional throughout, and every path tolerates its absence.
 */
package com.beldanex.gaia.jsapi.handler

import com.beldanex.gaia.platform.media.AliveType
import com.beldanex.gaia.platform.media.AudioPlayerManager
import com.beldanex.gaia.utils.JsonUtils
import com.beldanex.gaia.jsapi.base.JsApiErrors
import com.beldanex.gaia.jsapi.base.JsApiHandler
import jsapi.JsApiResult

/**
 * 实现协议
 */
class AudioHandler : JsApiHandler {

    // data 保留参数
    override fun handle(
        option: String,
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        // An option matching no branch falls through silently, and the callback is never invoked.
        when (option) {
            // 播放音频
            "playMultiAudio" -> handlePlay(map, data, callback)

            // 暂停音频
            "pauseMultiAudio" -> handlePause(map, data, callback)

            // 暂停所有音频
            "pauseAllMultiAudio" -> handlePauseAll(map, data, callback)

            // 停止音频播放
            "stopMultiAudio" -> handleStop(map, data, callback)

            // 停止所有音频播放
            "stopAllMultiAudio" -> handleStopAll(map, data, callback)
            //获取当前音频播放状态
            "getAudioState" -> handleGetAudioState(map, data, callback)
        }
    }

    private fun handlePlay(
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        // A null map fails early: play needs an audioPlayerID, url and aliveType, which cannot
        // come from anything else.
        if (map == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        val audioPlayerID = map["audioPlayerID"] as? String
        if (audioPlayerID.isNullOrBlank()) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        val url = map["url"] as? String
        if (url.isNullOrBlank()) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }


        // aliveType must be one of the strings listed by AliveType.types(). A missing value or a
        // non-string value is rejected the same way.
        val aliveType = map["aliveType"] as? String
        if (aliveType == null || !AliveType.types().contains(aliveType)) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        val appId = map["appId"] as? String
        // The isValid extension below only demands an appId when aliveType is "2". aliveType "2"
        // with appId " " fails. Any other aliveType passes even with a null appId.
        if (appId.isValid(aliveType).not()) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        // The optional fields below become null when they are absent or of another type. For
        // example, a startTime given as an Int rather than a Double fails the cast and is passed
        // on as null.
        val loop = map["loop"] as? Boolean

        val startTime = (map["startTime"] as? Double)

        val obeyMuteSwitch = map["obeyMuteSwitch"] as? Boolean

        val pauseType = map["pauseType"] as? String

        val volume = (map["volume"] as? Double)

        val playbackRate = (map["playbackRate"] as? Double)

        val cacheable = map["cacheable"] as? Boolean

        val mixWithOthers = map["mixWithOthers"] as? Boolean

        // A non-list value yields null. Null elements are dropped, the rest are turned into
        // strings, and duplicates collapse in the set.
        val observeEvents = (map["observeEvents"] as? List<*>)?.mapNotNull { it?.toString() }?.toSet()


        val sourceUrl = map["sourceUrl"] as? String

        // Wrapping the callback lets AudioPlayerManager always receive a non-null lambda, even when the
        // caller passed none.
        AudioPlayerManager.play(
            audioPlayerId = audioPlayerID,
            url = url,
            loop = loop,
            startTime = startTime,
            obeyMuteSwitch = obeyMuteSwitch,
            aliveType = aliveType,
            appId = appId,
            sourceUrl = sourceUrl,
            pauseType = pauseType,
            volume = volume,
            playbackRate = playbackRate,
            cacheable = cacheable,
            mixWithOthers = mixWithOthers,
            observeEvents = observeEvents,
            callback = { callback?.invoke(it) },
        )
    }

    private fun handlePause(
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        if (map == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }
        val audioID = map["audioPlayerID"] as? String
        val appId = map["appId"] as? String
        // Either identifier alone is enough. Unlike play, blank strings are not rejected here.
        if (audioID == null && appId == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }
        AudioPlayerManager.pause(audioID, appId) { result ->
            callback?.invoke(result)
        }
    }


    private fun handlePauseAll(
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        // Success is reported straight after pauseAll returns, with no result from AudioPlayerManager
        // itself.
        AudioPlayerManager.pauseAll()
        callback?.invoke(JsApiResult.success())
    }

    private fun handleStop(
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        if (map == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }
        val audioID = map["audioPlayerID"] as? String
        val appId = map["appId"] as? String

        if (audioID == null && appId == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        // Stop uses the same "at least one identifier" rule as pause and passes the result from
        // AudioPlayerManager through unchanged.
        AudioPlayerManager.stop(audioID, appId) { result ->
            callback?.invoke(result)
        }
    }

    private fun handleStopAll(
        map: Map<String, Any>?,
        data: Any?,
        callback: ((JsApiResult) -> Unit)?,
    ) {
        // Like pauseAll, this always reports success once the call returns.
        AudioPlayerManager.stopAll()
        callback?.invoke(JsApiResult.success())
    }

    /**
     * 获取当前音频播放状态
     */
    private fun handleGetAudioState(map: Map<String, Any>?,
                                    data: Any?,
                                    callback: ((JsApiResult) -> Unit)?,
                                    ) {
        if (map == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        val audioID = map["audioPlayerID"] as? String
        // A missing or blank audioPlayerID is rejected before any state lookup.
        if (audioID.isNullOrBlank()) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }

        // The state is put into a one-key "state" map and passed through JsonUtils.toJsonObject
        // and toJsonString. Only that string goes into the success result.
        val state = AudioPlayerManager.getState(audioID)

        //根据协议要求返回值，比较特殊
        callback?.invoke(JsApiResult.success(JsonUtils.toJsonString(JsonUtils.toJsonObject(
            mapOf(
                "state" to state,
            )
        ))))

    }

    // aliveType "2" requires a non-blank appId
    private fun String?.isValid(aliveType: String) =
        !aliveType.equals("2") || !this.isNullOrBlank()

    companion object
}
