/*
 * Parameters of an assetUtils bridge call: its id, the resources to process and upload, the video
 * template to fill, and (set by the pipeline) the uploaded generated video.
 */
package com.beldanex.fans.nebula.jsapi

class UgcParam {
    var id: String? = null
    var resources: List<UgcResource>? = null
    var pagResource: PagResource? = null
    var shareVideo: UgcRemoteAssetInfo? = null
}
