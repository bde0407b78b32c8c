/*
 * What a video processor is given: where to write, the output size, and the handlers it reports
 * progress (0-100) and its result (Loading, the output path, or a failure) to.
 */
package com.beldanex.fans.biz.video.processor

import com.beldanex.fans.util.Resource2

interface VideoProcessorMetadata<T> {
    val outputPath: String
    val outputVideoWidth: Int
    val outputVideoHeight: Int
    val progressHandler: ((Float) -> Unit)?
    val completionHandler: ((Resource2<T>) -> Unit)?
}
