/*
 * Starts the processor of the given type with its metadata; the processor reports its progress and
 * result through the metadata's handlers. A processor that cannot start reports failure code 3.
 */
package com.beldanex.fans.biz.video

import com.beldanex.fans.biz.video.processor.VideoProcessorMetadata
import com.beldanex.fans.biz.video.processor.ImageMergeTask
import com.beldanex.fans.biz.video.processor.ScaleCropTask
import com.beldanex.fans.biz.video.processor.VideoAudioMerger
import com.beldanex.fans.biz.video.processor.VideoImageMerger
import com.beldanex.fans.biz.video.processor.VideoMergeTask
import com.beldanex.fans.biz.video.processor.VideoOnImageWatermark
import com.beldanex.fans.biz.video.processor.VideoScaleCrop
import com.beldanex.fans.biz.video.processor.VideoVideoMerger
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logDebug

/**
 * Picks the processor class for a job type; it keeps no state between calls.
 */
object VideoProcessorManager {
    private const val TAG = "VideoProcessorManager"

    /**
     * The metadata must be the class the type's branch casts to; a mismatch throws
     * ClassCastException, which the catch below reports as a failure rather than passing it to the
     * caller.
     */
    @JvmStatic
    fun submit(type: VideoProcessorType, metadata: VideoProcessorMetadata<String>) {
        try {
            when (type) {
                // A new VideoProcessorType needs its own branch here, or submit starts nothing for
                // it.
                VideoProcessorType.VideoOnImageWatermark ->
                    VideoOnImageWatermark(metadata as VideoOnImageWatermark.VideoOnImageWatermarkMetadata).start()
                VideoProcessorType.VideoAudioMerger ->
                    VideoAudioMerger(metadata as VideoAudioMerger.Metadata).start()
                VideoProcessorType.VideoImageMerger -> VideoImageMerger(metadata as ImageMergeTask).start()
                VideoProcessorType.VideoScaleCrop -> VideoScaleCrop(metadata as ScaleCropTask).start()
                VideoProcessorType.VideoVideoMerger -> VideoVideoMerger(metadata as VideoMergeTask).start()
            }
        } catch (e: Exception) {
            // Only exceptions thrown while a processor is built or inside start itself land here;
            // anything that goes wrong later must be reported by the processor.
            logDebug(TAG, "$type failed to start: $e")
            // The caller sees code 3 with the type and message; with no completionHandler the
            // failure is only logged.
            metadata.completionHandler?.invoke(Resource2.failure(3, "$type ${e.message}"))
        }
    }
}
