/*
 * Where an uploaded resource lives: its file id and url, for a video also its cover and duration.
 * It is sent back to the page in place of the local resource.
 */
package unnamed

class UgcRemoteAssetInfo {
    var fileId: String? = null
    var fileUrl: String? = null
    var fileType: String? = null
    var coverUrl: String? = null
    var coverFileId: String? = null
    var time: Long = 0
}
