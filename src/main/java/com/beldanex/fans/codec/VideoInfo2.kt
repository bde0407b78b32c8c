/*
 * Displayed size (rotation applied), duration in microseconds and file size in bytes of a video.
 */
package com.beldanex.fans.codec

data class VideoInfo2(
    val width: Int,
    val height: Int,
    val duration: Long,
    val fileSize: Long
)
