/*
 * One asset of an assetUtils bridge call (image or video), as the page sends it: its id, type, url
 * and text, the actions to run on it, and what the pipeline fills in (processedUrl after a
 * processing step, assetInfo after the upload).
 */
package com.beldanex.fans.nebula.jsapi

class UgcResource {
    var id: String? = null
    var type: String? = null
    var url: String? = null
    var text: String? = null
    var actions: List<UgcAction>? = null
    /** Local output of the last processing step; the upload reads it. */
    var processedUrl: String? = null
    /** Cover frame time of a video, in milliseconds. */
    var coverTime: Long? = null
    var assetInfo: UgcRemoteAssetInfo? = null
}
