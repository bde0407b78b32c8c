package com.beldanex.fans.foundation.album.matisse

/**
 * The media types the album picker can offer, by MIME type name and file extensions.
 */
enum class MimeType(val mimeTypeName: String, vararg val extensions: String) {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp");

    companion object {
        /** Every image type. */
        @JvmStatic
        fun ofImage(): Set<MimeType> = values().toSet()
    }
}
