/*
 * One image or video of an assetUtils call: its source url, what to do with it (actions), the
 * local file that processing wrote (processedUrl) and, after upload, where it lives remotely
 * (assetInfo).
 */
package unnamed

class UgcResource {
    var id: String? = null
    var type: String? = null
    var url: String? = null
    var text: String? = null
    var processedUrl: String? = null
    /** Time of the video's cover frame, in milliseconds. */
    var coverTime: Long? = null
    var actions: List<UgcAction>? = null
    var assetInfo: UgcRemoteAssetInfo? = null
}
