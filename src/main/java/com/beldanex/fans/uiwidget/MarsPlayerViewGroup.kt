/*
 * Hosts native Mars animation compositions inside a FrameLayout and manages them by id. loadScene
 * must run on the main thread; it creates a composition, registers it in compositionsById at once
 * and queues its load. Each load completion reports back through the caller's callback, removes a
 * failed composition from the map, pulls the next queued load and sends a tracking event. play,
 * pause and destroy act either on one composition by id or on every registered one.
 */
package com.beldanex.fans.uiwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.alipay.mobile.mars.adapter.ContextUtil
import com.beldanex.fans.basic.util.BuildUtil
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import java.util.HashMap
import java.util.LinkedList

class MarsPlayerViewGroup constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
):FrameLayout(context, attrs, defStyleAttr, defStyleRes){

    /**
     * Holds every registered composition, including ones still waiting to load, so play and pause
     * reach them before their scene is ready.
     */
    private val compositionsById: MutableMap<String, MarsComposition>
    /**
     * Each entry pairs a composition with the caller's callback, which receives (compositionId,
     * null) on success or (null, message) on failure.
     */
    private var loadingQueue : LinkedList<Pair<MarsComposition,(String?,String?)->Unit>>

    init {
        ContextUtil.setApplicationContext(context.applicationContext)
        // Debug builds show a hint label in the bottom-right corner
        if (BuildUtil.isDebug()){
            val tips = TextView(context).apply {
                text = "客户端同层组件\n测试包提示非bug "
                textSize = 10f
                setTextColor(0x440000ff)
            }
            // -2 is WRAP_CONTENT. The 26 margin is in raw pixels, and the 0x44 alpha in the text
            // colour keeps the label faint.
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            val padding = 26
            layoutParams.setMargins(0, 0, padding,padding)
            addView(tips, layoutParams)
        }
        compositionsById = HashMap(16)
        loadingQueue = LinkedList()
    }

    // Scenes are loaded one at a time; each completion starts the next queued one
    private fun loadNextScene(){
        if (loadingQueue.isNotEmpty()){
            // The entry leaves the queue when its load ends, not when the load starts.
            val loadingInfo = loadingQueue.peek()
            val composition = loadingInfo.first
            val callBack = loadingInfo.second
            composition.loadScene { needHandleLoadSceneSuccess, msg ->
                if (needHandleLoadSceneSuccess){
                    callBack.invoke(composition.compositionId,null)
                } else {
                    callBack.invoke(null,msg)
                    logDebug("WebMarsPlayer","loadScene failed: $msg")
                    compositionsById.remove(composition.compositionId)
                }
                loadingQueue.poll()
                loadNextScene()
                // The event records code 0 on success, or code 1 and the message (empty when null)
                // on failure, plus the scene url.
                val extraMap = mutableMapOf<String,String>().apply {
                    if (needHandleLoadSceneSuccess){
                        this["code"] = "0"
                    } else {
                        this["code"] = "1"
                        this["msg"] = msg ?: ""
                    }
                    this["url"] = composition.params.url
                }
                trackEventVarargs("mars_native_load_scene",extraMap)
            }
        }
    }

    /**
     * Unlike disposeComposition, this only unregisters the id and does not destroy the
     * composition.
     */
    internal fun removeComposition(compositionId: String) {
        compositionsById.remove(compositionId)
    }

    fun findCompositionById(composition: String?) : MarsComposition? {
        // Null or empty ids never match, so playing, pausing or disposing by such an id does
        // nothing.
        if (composition == null || composition.isEmpty()){
            return null
        }
        return compositionsById[composition]
    }

    fun loadScene(params: SceneLoadParams,callBack: (String?,String?) -> Unit){
        ThreadUtils.checkMainThread("FansMarsPlayer.loadScene")
        val composition = MarsComposition(this, params)
        // Loading starts here only when no entry is waiting. Otherwise a later completion reaches
        // the new entry through loadNextScene.
        val startLoadNow = loadingQueue.isEmpty()
        loadingQueue.add(Pair(composition,callBack))
        compositionsById[composition.compositionId] = composition
        logDebug("WebMarsPlayer","add to loadingCompositions ${params.name}, loadingCompositions size = ${loadingQueue.size}, needTrigger = $startLoadNow ")
        if (startLoadNow){
            loadNextScene()
        }
    }

    fun play(){
        for (item in compositionsById) {
            item.value.play()
        }
    }

    fun playComposition(compositionID: String?) {
        findCompositionById(compositionID)?.play()
    }

    fun pause(){
        for (item in compositionsById) {
            item.value.pause()
        }
    }

    fun pauseComposition(compositionID: String?) {
        findCompositionById(compositionID)?.pause()
    }

    fun destroyAllCompositions(){
        for (item in compositionsById) {
            item.value.destroy()
        }
        compositionsById.clear()
    }

    fun disposeComposition(compositionID: String?) {
        compositionID?.let {
            val composition = findCompositionById(it)
            composition?.destroy()
            compositionsById.remove(it)
        }
    }
}
