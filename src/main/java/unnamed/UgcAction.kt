/*
 * One step asked for a resource (action holds a UgcActionType value) with the options that step
 * reads: quality, frame rate and crop for processing, the material and audio for adding a video
 * to an image.
 */
package unnamed

class UgcAction {
    var action: String? = null
    /** Image quality as a fraction: 0.8 is level 80. */
    var imageQuality: Float? = null
    var videoQuality: String? = null
    var frameRate: Int = 30
    var cropRect: CropRect? = null
    var materialUrl: String? = null
    var audioPath: String? = null

    /** Crop area in pixels of the source; a missing x or y counts as 0. */
    class CropRect {
        var x: Int? = null
        var y: Int? = null
        var w: Int? = null
        var h: Int? = null
    }
}
