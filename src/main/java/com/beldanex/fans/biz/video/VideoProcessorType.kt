/*
 * The video processing jobs that VideoProcessorManager runs.
 */
package com.beldanex.fans.biz.video

enum class VideoProcessorType {
    /** Places a video inside a rectangle of a still image (VideoOnImageWatermark). */
    VideoOnImageWatermark,

    /** Puts an audio file under a video (VideoAudioMerger). */
    VideoAudioMerger,

    /** Plays a video and blends it into a still image that it ends on (VideoImageMerger). */
    VideoImageMerger,

    /** Scales and crops a video to the output size (VideoScaleCrop). */
    VideoScaleCrop,

    /** Plays two videos one after the other with a blend between them (VideoVideoMerger). */
    VideoVideoMerger
}
