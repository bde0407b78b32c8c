/*
 * The album picker's compression option: picked items are handed back as the album screen stores
 * them (copied into the app's cache), without a further compression step.
 */
package compress

class CompressCallback
