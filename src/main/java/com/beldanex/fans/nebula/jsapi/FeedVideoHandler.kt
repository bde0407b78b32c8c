/*
 * Serves the page's calls for a vertical video feed: each bridge event carries an "event" string
 * that picks an action on the view model of the hosting feed screen, such as showing a dialog,
 * playing, pausing, seeking, updating or reading one feed item. The handler checks the parameters
 * first. It then walks from the bridge context to the activity, its page and the page's view
 * model, and only after that dispatches. Every branch answers through JsApiResponder, and the
 * block given to EventGate.safeHandle yields true on every path it completes.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.feed.H5VideoScrollActivity
import com.beldanex.fans.biz.feed.VideoH5ScrollFragment
import com.beldanex.fans.biz.feed.repo.FeedInfo
import com.beldanex.fans.biz.feed.vm.VideoH5ScrollViewModel
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs

class FeedVideoHandler : JsApiHandler {
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        return EventGate.safeHandle(event, context) {
            // A missing parameter object ends the call with an invalid-parameter reply;
            // return@safeHandle leaves only the lambda, so true is still handed back.
            val params = event?.param ?: run {
                JsApiResponder.sendInvalidParam(context)
                return@safeHandle true
            }
            val eventType = params["event"] as? String
            if (eventType.isNullOrEmpty()) {
                JsApiResponder.sendInvalidParam(context)
                return@safeHandle true
            }
            // Each step is a safe cast, so any other activity, page or view model type leaves vm
            // null and the call gets a plain error instead of a crash.
            val activity = context?.activity as? H5VideoScrollActivity
            val page = activity?.mBaseFragment as? VideoH5ScrollFragment
            val vm = page?.viewModel as? VideoH5ScrollViewModel
            if (vm == null) {
                JsApiResponder.sendError(context)
                return@safeHandle true
            }
            logDebug(TAG, "handleEvent: $eventType")
            when (eventType) {
                "dialogShow" -> {
                    vm.startFooterLoading();
                    JsApiResponder.sendSuccess(context, "")
                }
                "dialogDismiss" -> {
                    vm.startHeaderLoading();
                    JsApiResponder.sendSuccess(context, "")
                }
                "play" -> {
                    trackEventVarargs("MediaList", mapOf("action" to "jsPlay"))
                    vm.playVideo();
                    JsApiResponder.sendSuccess(context, "")
                }
                "pause" -> {
                    trackEventVarargs("MediaList", mapOf("action" to "jsPause"))
                    vm.pauseVideo();
                    JsApiResponder.sendSuccess(context, "")
                }
                "back" -> {
                    trackEventVarargs("MediaList", mapOf("action" to "jsBack"))
                    JsApiResponder.sendSuccess(context, "");
                    // The reply is sent before finish() so the page gets its answer while the
                    // activity is still open.
                    context?.activity?.finish()
                }
                "update" -> {
                    val feedId = params["feedId"] as? String
                    val infoJson = params["info"] as? JSONObject
                    // Tracking runs before validation, so rejected calls are logged too; a missing
                    // info object is logged as the text "null".
                    trackEventVarargs("MediaList", mapOf("action" to "jsUpdate", "feedId" to feedId, "info" to infoJson.toString()))
                    if (feedId.isNullOrEmpty() || infoJson == null) {
                        JsApiResponder.sendInvalidParam(context)
                        return@safeHandle true
                    }
                    // If conversion yields null the feed is left unchanged, but the page still
                    // receives success.
                    val feedInfo = infoJson.toJavaObject(FeedInfo::class.java)
                    if (feedInfo != null) {
                        vm.updateFeed(feedId, feedInfo)
                    }
                    JsApiResponder.sendSuccess(context, "")
                }

                "seek" -> {
                    // Only an Int passes the safe cast; a fractional time or a value of another
                    // numeric type is answered as an invalid parameter.
                    val seekTime = params["time"] as? Int
                    trackEventVarargs("MediaList", mapOf("action" to "jsSeek", "time" to seekTime))
                    if (seekTime == null) {
                        JsApiResponder.sendInvalidParam(context)
                        return@safeHandle true
                    }
                    vm.seekTo(seekTime);
                    JsApiResponder.sendSuccess(context, "")
                }
                "query" -> {
                    val key = params["key"] as? String
                    val feedInfo = vm.findFeedById(key)
                    if (feedInfo == null) {
                        JsApiResponder.sendError(context)
                        return@safeHandle true
                    }
                    val result = JSONObject()
                    // Serializing and re-parsing turns the FeedInfo into a plain JSON tree nested
                    // under feedDetail.
                    result["feedDetail"] = JSON.parseObject(JSON.toJSONString(feedInfo))
                    trackEventVarargs("MediaList", mapOf("action" to "jsQuery", "info" to result.toString()))
                    JsApiResponder.sendResult(context, result)
                }
                else -> {
                    JsApiResponder.sendInvalidParam(context)
                }
            }
            // An event name that matches no branch is answered as an invalid parameter and still yields true.
            true
        }
    }

    companion object {
        private const val TAG = "FeedVideoHandler"
    }
}
