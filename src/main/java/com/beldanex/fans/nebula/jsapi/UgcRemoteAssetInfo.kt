/*
 * An uploaded asset as the page gets it back: cloud file id and url, type, and for a video its
 * cover (url and file id) and duration in milliseconds.
 */
package com.beldanex.fans.nebula.jsapi

class UgcRemoteAssetInfo {
    var fileId: String? = null
    var fileUrl: String? = null
    var fileType: String? = null
    var coverUrl: String? = null
    var coverFileId: String? = null
    var time: Long? = null
}
