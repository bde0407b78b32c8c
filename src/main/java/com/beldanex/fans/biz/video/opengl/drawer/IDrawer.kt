/*
 * One layer that the renderer draws, in the order the layers were added, on its GL thread: create
 * makes its GL objects once the context exists, draw paints it over the earlier layers at the given
 * presentation time (microseconds), release frees them.
 */
package com.beldanex.fans.biz.video.opengl.drawer

interface IDrawer {
    fun create(viewWidth: Int, viewHeight: Int)

    fun draw(timestampUs: Long)

    fun release()
}
