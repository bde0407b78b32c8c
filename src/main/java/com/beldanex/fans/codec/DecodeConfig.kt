/*
 * Parameters of one re-encode: the input and output files and the output frame size (0 keeps the
 * source size). surface is the encoder's input surface, set by VideoEncoder once it is created
 * and read by VideoDecoder, which renders its frames onto it.
 */
package com.beldanex.fans.codec

import android.view.Surface

data class DecodeConfig(
    val inputPath: String,
    val outputPath: String,
    val width: Int = 0,
    val height: Int = 0
) {
    @Volatile
    var surface: Surface? = null
}
