package resource

/**
 * One resource a page or script names by its url, to be resolved to a local copy by
 * ResourceImpl.resolve.
 */
class ResourceItem {
    var url: String? = null
}
