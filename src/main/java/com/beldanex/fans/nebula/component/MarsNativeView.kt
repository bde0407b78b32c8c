/*
 * Hosts a native animation player inside a web page as a same-layer embedded view and routes page
 * messages to it. The container calls getView to build the MarsPlayerViewGroup, which also replays
 * any messages queued for this element id before the view existed. onReceivedMessage then
 * dispatches each ActionTypes string to the player, answers through JsApiResponder and reports
 * most calls through reportSameLayerCall, while clicks travel back to the page through
 * sendEventToWeb. onEmbedViewDestory destroys all compositions, drops the view and removes the
 * element id from a reflected provider map.
 */
package com.beldanex.fans.nebula.component

import android.content.Context
import android.view.View

import androidx.annotation.StringDef
import androidx.core.util.Pair

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.view.MPBaseEmbedView
import com.alipay.mobile.nebulacore.embedview.H5EmbededViewProviderImpl
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.nebula.jsapi.JsApiResponder
import com.beldanex.fans.uiwidget.MarsPlayerViewGroup
import com.beldanex.fans.uiwidget.SceneLoadParams
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.mpaas.mas.adapter.api.MPLogger

import java.io.PrintWriter
import java.io.StringWriter

class MarsNativeView : MPBaseEmbedView() {
    /**
     * Set in getView and cleared in onEmbedViewDestory; while it is null, onReceivedMessage
     * answers every well-formed message with an error and tracking code 3.
     */
    private var playerView: MarsPlayerViewGroup? = null

    /**
     * Builds one tracking event per bridge call: the fixed keys go in first, then every data entry
     * is added as its string form, so a data key such as errorCode overwrites the fixed value; the
     * element id, when known, is written last and always wins.
     */
    fun reportSameLayerCall(actionType: String, errorCode: Int, errorMessage: String, data: JSONObject?) {
        val map = mutableMapOf(
                "actionType" to actionType,
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
                "type" to "mars"
        )
        if (data != null && data.size > 0) {
            data.forEach {
                map[it.key] = it.value.toString()
            }
        }
        elementId?.let {
            map["element"] = it
        }
        trackEventVarargs("same_layer_call", map)
    }


    /**
     * 当同层组件被重复创建的时候，需要关联之前组件注册过来的消息回调，需要在创建的时候补上维修
     */
    private fun readPendingMessages(elementId: String?) {
        try {
            if (elementId == null) return
            // Reads a private field of the provider by reflection and treats it as a map from
            // element id to a list of bridge context and message pairs; removing the entry means
            // each queued message is replayed at most once.
            val provider = mH5Page.get()?.embededViewProvider
            val field = H5EmbededViewProviderImpl::class.java.getDeclaredField("e")
            field.isAccessible = true
            // The as? cast yields null when the field holds no map, and the null then passes
            // through every later step, so nothing is replayed.
            val m = field.get(provider) as? MutableMap<String, Any>
            val msgCache = m?.remove(elementId) as List<Pair<H5BridgeContext, JSONObject>>?
            logDebug("WebMarsPlayer", "readPendingMessages: pendingMsg size: ${msgCache?.size}")
            // Each queued message goes through onReceivedMessage with its own stored bridge
            // context, so the page gets the same replies it would have had if the view had
            // existed; the element id is written into the message before dispatch.
            msgCache?.forEach {
                val actionType = it.second.getString("actionType")
                it.second.put("element", elementId)
                onReceivedMessage(actionType, it.second.getJSONObject("data"), it.first)
            }
        }catch (e: Throwable){
            if (AppContextHolder.isDebug){ e.printStackTrace() }
            val stringWriter = StringWriter()
            val writer = PrintWriter(stringWriter)
            e.printStackTrace(writer)
            writer.flush()
            val errorTrace = stringWriter.toString()
            MPLogger.event("SameLayerError", "exception", mutableMapOf("errorTrace" to errorTrace,
                    "msg" to (e.message ?: ""), "result" to "-1", "note" to "readPendingMessage Error"))
            writer.close()
        }

    }

    /**
     * Sends an event named by prefixing the action, so onclick becomes nbcomponent.mars.onclick,
     * carrying only the element id; nothing is sent when the page or its bridge is gone.
     */
    fun sendEventToWeb(@ActionTypes actionType: String?) {
        val h5 = mH5Page.get()?.bridge
        h5?.apply {
            val json = JSONObject()
            json["element"] = elementId
            sendDataWarpToWeb("nbcomponent.mars." + actionType, json, null)
        }
    }

    /**
     * 卸载自定义组件的时候需要清理掉关联的事件消息通道
     */
    private fun unRegisterView() {
        // Without an element id there is no key to remove; otherwise the map is found as in
        // readPendingMessages, but from a different declared field, and failures are logged the
        // same way.
        if (elementId == null) return
        try {
            val provider = mH5Page.get()?.embededViewProvider
            val field = H5EmbededViewProviderImpl::class.java.getDeclaredField("c")
            field.isAccessible = true
            val m = field.get(provider) as? MutableMap<String, Any>
            m?.remove(elementId)
        }catch (e: Throwable){
            if (AppContextHolder.isDebug){ e.printStackTrace() }
            val stringWriter = StringWriter()
            val writer = PrintWriter(stringWriter)
            e.printStackTrace(writer)
            writer.flush()
            val errorTrace = stringWriter.toString()
            MPLogger.event("SameLayerError", "exception", mutableMapOf("errorTrace" to errorTrace,
                    "msg" to (e.message ?: ""), "result" to "-1", "note" to "unRegisterMarsNativeView Error"))
            writer.close()
        }

    }

    /**
     * Creates a new player on every call, replacing any earlier one; its click listener forwards
     * taps to the page as onclick.
     */
    override fun getView(width: Int, height: Int, viewId: String?, mType: String?, params: MutableMap<String, String>?): View {
        playerView = MarsPlayerViewGroup(context).apply {
            this.setOnClickListener { sendEventToWeb("onclick") }
        }
        logDebug("WebMarsPlayer", "getView: $viewId")
        // Must run after playerView is assigned, because replayed messages go through
        // onReceivedMessage, which answers with an error while playerView is null. The id comes
        // from params, not from viewId.
        readPendingMessages(params?.get("id"))
        return playerView!!
    }

    override fun onEmbedViewCreate(context: Context?, h5Page: H5Page?) {
        super.onEmbedViewCreate(context, h5Page)
        logDebug("WebMarsPlayer", "onEmbedViewCreate: $this")
    }

    override fun onEmbedViewDestory(width: Int, height: Int, viewId: String?, mType: String?, params: MutableMap<String, String>?) {
        logDebug("WebMarsPlayer", "onEmbedViewDestory: $this")
        // Compositions are destroyed before the reference is dropped, since afterwards they could
        // no longer be reached from here.
        playerView?.destroyAllCompositions()
        playerView = null
        unRegisterView()
    }

    override fun onReceivedMessage(actionType: String?, data: JSONObject?, bridgeContext: H5BridgeContext?) {
        super.onReceivedMessage(actionType, data, bridgeContext)
        when {
            // Without an action, data or bridge context nothing can be handled; an error goes out
            // only when there is a context to send it on, and no tracking event is written.
            actionType.isNullOrEmpty() || data == null || bridgeContext == null -> {
                bridgeContext?.apply {
                    JsApiResponder.sendError(this)
                }
                return
            }
            playerView == null -> {
                bridgeContext.run {
                    JsApiResponder.sendError(this)
                    reportSameLayerCall(actionType, 3, "layer_view_is_null", data)
                }

                return
            }
        }
        // Read once for every action; only loadScene checks it for null.
        val name = data.getString("name")
        when (actionType) {
            ActionTypes.PlayerLoadScene -> {
                // Missing keys give false or 0 for reusable, concurrency and pauseAtFirstFrame,
                // while autoplay falls back to true only when the key is absent, so an explicit
                // false still stops playback.
                val reusable = data.getBooleanValue("reusable")
                val concurrency = data.getIntValue("concurrency")
                val isAutoPlay = data.run {
                    if (containsKey("autoplay")) getBooleanValue("autoplay") else true
                }
                val variables = data.getJSONObject("variables")?.innerMap
                val url = data.getString("url")
                val pauseAtFirstFrame = data.getBooleanValue("pauseAtFirstFrame")
                // url and name are both required; without either the call gets an invalid-param
                // reply, and nothing is loaded or tracked.
                if (url == null || name == null) {
                    JsApiResponder.sendInvalidParam(bridgeContext)
                }else{
                    playerView?.loadScene(SceneLoadParams(url,name).apply {
                        this.variables = variables
                        this.autoPlay = autoPlay
                        this.concurrency = concurrency
                        this.autoPlay = isAutoPlay
                        this.reusable = reusable
                        this.pauseAtFirstFrame = pauseAtFirstFrame
                    }) { id, msg ->
                        if (id != null)
                        {
                            // A non-null id means the scene loaded, and it is returned to the page
                            // as the result; otherwise code 3 is sent with the message, or an
                            // empty string when there is none.
                            JsApiResponder.sendSuccess(bridgeContext,id)
                            reportSameLayerCall(actionType, 0, "OK", data)
                        }else {
                            JsApiResponder.sendFailure(bridgeContext,3, msg ?: "")
                            reportSameLayerCall(actionType, 3, msg ?: "", data)
                        }
                    }
                }
            }
            // Visibility is changed only when the visible key is present, but the reply always
            // reads the current state back from the composition; an unknown name answers true.
            ActionTypes.CompositionVisible -> {
                if (data.containsKey("visible")) {
                    val visible = data.getBooleanValue("visible")
                    playerView?.findCompositionById(name)?.setVisible(visible)
                }

                val visible = playerView?.findCompositionById(name)?.run {
                    isVisible()
                } ?: true
                val r = JSONObject()
                r["visible"] = visible
                JsApiResponder.sendJsonResult(bridgeContext,r)
                reportSameLayerCall(actionType, 0, "OK", data)
            }
            ActionTypes.CompositionRenderOrder -> {
                // result stays null when no order is given, so the current order is read instead;
                // for example an order of 5 is applied and echoed as 5 without a read-back, and an
                // unknown name without order answers 0.
                var result: Any? = null
                if (data.containsKey("order")) {
                    result = data.getIntValue("order")
                    playerView?.findCompositionById(name)?.setRenderOrder(result)
                }
                if (result == null)
                    result = playerView?.findCompositionById(name)?.run {
                        getRenderOrder()
                    } ?: 0
                val r = JSONObject()
                r["order"] = result
                JsApiResponder.sendJsonResult(bridgeContext, r)
                reportSameLayerCall(actionType, 0, "OK", data)
            }
            ActionTypes.CompositionUpdateTexture -> {
                val variables = data.getJSONObject("variables")
                if (variables == null) {
                    JsApiResponder.sendInvalidParam(bridgeContext)
                } else if (playerView?.findCompositionById(name) == null) {
                    JsApiResponder.sendError(bridgeContext)
                    reportSameLayerCall(actionType, 3, "composition_not_found", data)
                } else {
                    var success = 0
                    var failed = 0
                    // Starts one updateTexture per key and counts the callbacks; a single reply is
                    // sent only when success plus failed equals the number of keys. With 3 keys
                    // and callbacks ok, fail, ok, the third sees 2 + 1 == 3 and sends an error
                    // carrying that last callback's message.
                    variables.keys.forEach { key ->
                        playerView?.findCompositionById(name)?.apply {
                            val image = variables.getString(key)
                            updateTexture(key, image) { ok, msg ->
                                if (ok) success++ else failed++
                                if ((success + failed) == variables.size) {
                                    if (failed > 0) {
                                        JsApiResponder.sendError(bridgeContext)
                                        reportSameLayerCall(actionType, 3, msg ?: "", data)
                                    } else {
                                        JsApiResponder.sendSuccess(bridgeContext,"OK")
                                        reportSameLayerCall(actionType, 0, "OK", data)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // This action and the player actions below always answer OK, even when playerView or
            // the named composition is missing, and write no tracking event.
            ActionTypes.CompositionDestory -> {
                playerView?.disposeComposition(name)
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            ActionTypes.CompositionRestart -> {
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            ActionTypes.CompositionPlay -> {
                playerView?.playComposition(name)
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            ActionTypes.CompositionPause -> {
                playerView?.pauseComposition(name)
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            ActionTypes.PlayerPause -> {
                playerView?.pause()
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            ActionTypes.PlayerDestoryCurrent -> {
                playerView?.destroyAllCompositions()
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            // dispose and destroyCurrentCompositions do the same work here: all compositions are
            // destroyed, but the view itself stays until onEmbedViewDestory.
            ActionTypes.PlayerClose -> {
                playerView?.destroyAllCompositions()
                JsApiResponder.sendSuccess(bridgeContext,"OK")
            }
            else -> {
                // Any action string outside ActionTypes gets an invalid-param reply and tracking
                // code 2.
                JsApiResponder.sendInvalidParam(bridgeContext)
                reportSameLayerCall(actionType, 2, "参数无效", data)
            }
        }
    }

}

/**
 * Lets lint restrict annotated String types and parameters to these action names; the same
 * constants are the when labels in onReceivedMessage.
 */
@StringDef(
        ActionTypes.PlayerLoadScene,
        ActionTypes.CompositionVisible,
        ActionTypes.CompositionPause,
        ActionTypes.CompositionPlay,
        ActionTypes.CompositionDestory,
        ActionTypes.CompositionUpdateTexture,
        ActionTypes.CompositionRestart,
        ActionTypes.CompositionRenderOrder,
        ActionTypes.PlayerClose,
        ActionTypes.PlayerDestoryCurrent,
        ActionTypes.PlayerPause,
)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
private annotation class ActionTypes {
    /**
     * Each value is the actionType string the page sends; composition actions pick their target
     * through the name field of data.
     */
    companion object {
        const val PlayerClose = "player.dispose"
        const val PlayerDestoryCurrent = "player.destroyCurrentCompositions"
        const val PlayerLoadScene = "player.loadScene"
        const val CompositionVisible = "composition.visible"
        const val CompositionPause = "composition.pause"
        const val CompositionPlay = "composition.play"
        const val CompositionRenderOrder = "composition.renderOrder"
        const val PlayerPause = "player.pause"
        const val CompositionDestory = "composition.dispose"
        const val CompositionUpdateTexture = "composition.updateTexture"
        const val CompositionRestart = "composition.restart"
    }
}
