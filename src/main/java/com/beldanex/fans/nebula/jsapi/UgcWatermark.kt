/*
 * Watermark of a generated video: where it sits (frame), when it appears (beginTime, ms) and its
 * opacity.
 */
package com.beldanex.fans.nebula.jsapi

class UgcWatermark {
    var frame: UgcRect? = null
    var beginTime: Int? = null
    var opacity: Float? = null
}
