/*
 * The video processing jobs that VideoProcessorManager runs.
 */
package com.beldanex.fans.biz.video

enum class VideoProcessorType {
    /** Places a video inside a rectangle of a still image (VideoOnImageWatermark). */
    VideoOnImageWatermark,

    /** Puts an audio file under a video (VideoAudioMerger). */
    VideoAudioMerger
}
