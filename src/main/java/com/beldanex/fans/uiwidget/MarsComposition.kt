/*
 * One scene of MarsPlayerViewGroup, reached by the page through its name (compositionId). It keeps
 * the state the page sets and reads back (visibility, render order, playing). Scenes are drawn by
 * the native Mars renderer, which this app does not ship: loading a scene and updating a texture
 * answer failure with the reason, and the group then drops the composition.
 */
package com.beldanex.fans.uiwidget

import com.beldanex.fans.remas.util.ThreadUtils

class MarsComposition(val host: MarsPlayerViewGroup, val params: SceneLoadParams) {
    val compositionId: String = params.name
    private var visible = true
    private var renderOrder = 0
    var isPlaying = false
        private set
    private var destroyed = false

    fun loadScene(callback: (Boolean, String?) -> Unit) {
        if (destroyed) {
            callback(false, "composition destroyed")
            return
        }
        ThreadUtils.post { callback(false, RENDERER_UNAVAILABLE) }
    }

    fun play() {
        if (!destroyed) isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    fun destroy() {
        destroyed = true
        isPlaying = false
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun isVisible(): Boolean = visible

    fun setRenderOrder(order: Int) {
        renderOrder = order
    }

    fun getRenderOrder(): Int = renderOrder

    fun updateTexture(key: String, image: String?, callback: (Boolean, String?) -> Unit) {
        callback(false, RENDERER_UNAVAILABLE)
    }

    companion object {
        const val RENDERER_UNAVAILABLE = "mars renderer unavailable"
    }
}
