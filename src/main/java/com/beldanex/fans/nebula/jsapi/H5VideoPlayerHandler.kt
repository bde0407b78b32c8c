/*
 * Bridges page calls to the native video player screen: openVideoPlayer checks that a vid or
 * videoUrl is present, launches the player and reports back a containerId, while the close, play,
 * pause and seek actions find an open player through findActivity and act on it. Every action runs
 * inside JsApiDispatcher.requireDefaultScenes, and handleEvent always reports the event as
 * handled.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.mediadetail.h5video.H5VideoPlayerActivity
import com.beldanex.fans.nebula.JsApiHandler

class H5VideoPlayerHandler : JsApiHandler {
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        JsApiDispatcher.requireDefaultScenes(event, context) {
            when (event!!.action) {
                "openVideoPlayer" -> {
                    val param = event.param
                    // Either "vid" or "videoUrl" is required. If both are absent there is
                    // nothing to play and we fail fast.
                    val vid = param?.getString("vid")
                    val videoUrl = param?.getString("videoUrl")
                    // isNullOrEmpty treats a missing param object and empty strings alike, so a
                    // request carrying only an empty vid is rejected here.
                    if (vid.isNullOrEmpty() && videoUrl.isNullOrEmpty()) {
                        JsApiResponder.sendInvalidParameter(context)
                        return@requireDefaultScenes true
                    }
                    // A null bridge context is answered as activity unavailable, because the
                    // player needs a host activity to launch from.
                    val bridgeContext = context ?: run {
                        JsApiResponder.sendActivityUnavailable(context)
                        return@requireDefaultScenes true
                    }
                    val activity = bridgeContext.getActivity()
                    if (activity == null) {
                        JsApiResponder.sendActivityUnavailable(context)
                        return@requireDefaultScenes true
                    }
                    // The whole param object goes to the player, and the success reply carries the
                    // containerId from the launch callback, which the page can pass back to
                    // address this player later.
                    H5VideoPlayerActivity.launch(activity!!, param!!) { containerId ->
                        JsApiResponder.sendSuccess(context, JSONObject(mapOf("containerId" to containerId)))
                    }
                }

                "closeVideoPlayer" -> {
                    val activity = findActivity(event, context)
                    activity?.let { it.finish(); JsApiResponder.sendSuccess(context, JSONObject()) }
                }

                "playVideo" -> {
                    val activity = findActivity(event, context)
                    activity?.let { it.resumePlayback(); JsApiResponder.sendSuccess(context, JSONObject()) }
                }

                "pauseVideo" -> {
                    val activity = findActivity(event, context)
                    activity?.let { it.pausePlayback(); JsApiResponder.sendSuccess(context, JSONObject()) }
                }

                "seekVideo" -> {
                    // seekTime arrives as a string: "12" becomes 12, while "abc" or "-1" is
                    // answered as an invalid parameter before any player lookup.
                    val seekTime = event.param?.getString("seekTime")?.toIntOrNull()
                    if (seekTime == null || seekTime < 0) {
                        JsApiResponder.sendInvalidParameter(context)
                        return@requireDefaultScenes true
                    }
                    val activity = findActivity(event, context)
                    activity?.let { it.setFragmentFlag(seekTime); JsApiResponder.sendSuccess(context, JSONObject()) }
                }
            }
            true
        }
        return true
    }

    // A containerId of 0 targets the first open player; any other value must match an open one.
    private fun findActivity(event: H5Event, context: H5BridgeContext?): H5VideoPlayerActivity? {
        // fastjson getIntValue yields 0 for a missing key, so omitting containerId also selects
        // the first open player.
        val containerId = event.param?.getIntValue("containerId")
        return if (containerId == 0) {
            // If no player is open, this is answered as activity unavailable and returns null.
            H5VideoPlayerActivity.Companion.getActivities().values.firstOrNull()?.get() ?: run {
                JsApiResponder.sendActivityUnavailable(context)
                return null
            }
        } else {
            // An unknown id, or an entry whose get() returns null, is answered as an invalid
            // parameter and null is returned, so the caller's safe call does nothing.
            containerId?.let { H5VideoPlayerActivity.Companion.getActivities()[it] }?.get() ?: run {
                JsApiResponder.sendInvalidParameter(context)
                return null
            }
        }
    }

    companion object
}
