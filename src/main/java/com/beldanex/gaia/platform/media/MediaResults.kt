/*
 * The results of the audio actions: success, a refused command (the player's state does not allow
 * it, MediaResults.Default.failure) and the host's errors (codes 10001-10004 of MultiAudioManager).
 */
package com.beldanex.gaia.platform.media

import jsapi.JsApiResult

object MediaResults {

    object Default {
        @JvmStatic
        fun success() = JsApiResult.success()

        @JvmStatic
        fun failure() = JsApiResult(3, "当前状态不支持该操作")

        @JvmStatic
        fun createFailed() = JsApiResult(10001, "创建播放器失败")

        @JvmStatic
        fun downloadFailed() = JsApiResult(10002, "音频下载失败")

        @JvmStatic
        fun playerNotFound() = JsApiResult(10003, "播放器不存在")

        @JvmStatic
        fun invalidUrl() = JsApiResult(10004, "音频地址无效")
    }
}
