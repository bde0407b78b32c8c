/*
 * The template that a share video is generated from: the template and its audio (url and file
 * id), and the time of the cover frame.
 */
package unnamed

class PagResource {
    var videoTemplateUrl: String? = null
    var videoTemplateFileId: String? = null
    var audioUrl: String? = null
    var audioFileId: String? = null
    var coverTime: Long? = null
}
