package com.beldanex.fans.foundation.album.matisse

/**
 * The media types the album picker can offer, by MIME type name and file extensions.
 */
enum class MimeType(val mimeTypeName: String, vararg val extensions: String) {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    WEBM("video/webm", "webm");

    companion object {
        /** Every image type. */
        @JvmStatic
        fun ofImage(): Set<MimeType> = values().filter { it.mimeTypeName.startsWith("image/") }.toSet()

        /** Every image and video type. */
        @JvmStatic
        fun ofImageAndVideo(): Set<MimeType> = values().toSet()
    }
}
