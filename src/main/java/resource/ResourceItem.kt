package resource

/**
 * One resource a page or script names by its url, to be resolved to a local copy by
 * ResourceImpl.resolve; fileId and md5 name and check the copy where the script gives them.
 */
class ResourceItem {
    var url: String? = null
    var fileId: String? = null
    var md5: String? = null
}
