/*
 * Parameters of the assetUtils bridge call, as fastjson reads them from the page's JSON: the
 * call's id, the resources to process and upload, and the template for a generated share video.
 * shareVideo is filled in with the uploaded share video before the reply is built.
 */
package unnamed

class UgcParam {
    var id: String? = null
    var resources: List<UgcResource>? = null
    var pagResource: PagResource? = null
    var shareVideo: UgcRemoteAssetInfo? = null
}
