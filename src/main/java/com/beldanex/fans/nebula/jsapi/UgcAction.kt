/*
 * One action of a UgcResource (its name in action) with the settings the steps read: image
 * quality, crop, video frame rate and quality, the template slot index and watermark, and for
 * adding a video to an image the background image and an optional audio file.
 */
package com.beldanex.fans.nebula.jsapi

class UgcAction {
    var action: String? = null
    /** JPEG quality as a fraction, 1 when missing. */
    var imageQuality: Float? = null
    var cropRect: UgcRect? = null
    var frameRate: Int? = null
    /** A VideoProcessQuality name. */
    var videoQuality: String? = null
    var index: Int? = null
    var watermark: UgcWatermark? = null
    var materialUrl: String? = null
    var audioPath: String? = null
}
