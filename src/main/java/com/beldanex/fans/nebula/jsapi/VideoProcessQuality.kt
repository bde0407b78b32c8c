/*
 * Quality levels of a video-processing action, by name, with the level VideoProcessBuilder takes.
 */
package com.beldanex.fans.nebula.jsapi

enum class VideoProcessQuality(val value: Int) {
    LOW(0),
    MEDIUM(1),
    HIGH(2)
}
