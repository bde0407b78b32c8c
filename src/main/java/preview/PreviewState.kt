/*
 * The preview the open space shows: its id comes with the link that opened the space ("" when the
 * space shows the gallery itself).
 */
package preview

object PreviewState {
    var previewId: String = ""
}
