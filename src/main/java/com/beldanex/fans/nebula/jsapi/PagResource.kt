/*
 * The PAG template of an assetUtils call: the template and its audio (url and cloud file id of
 * each) and the cover frame time of the video it generates.
 */
package com.beldanex.fans.nebula.jsapi

class PagResource {
    var videoTemplateUrl: String? = null
    var videoTemplateFileId: String? = null
    var audioUrl: String? = null
    var audioFileId: String? = null
    /** Cover frame time, in milliseconds. */
    var coverTime: Long? = null
}
