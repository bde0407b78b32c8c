/*
 * A rectangle of the page's asset actions: left, top, width and height in pixels, any of them
 * possibly missing.
 */
package com.beldanex.fans.nebula.jsapi

class UgcRect {
    var x: Int? = null
    var y: Int? = null
    var w: Int? = null
    var h: Int? = null
}
