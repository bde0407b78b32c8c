/*
 * The size a frame is rendered at into a target video (VideoUtils.render); the block given sets it.
 */
package com.beldanex.fans.biz.aigc

class RenderListener(block: RenderListener.() -> Unit) {
    var width: Int = 0
    var height: Int = 0

    init {
        block()
    }
}
