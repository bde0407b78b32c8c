/*
 * Asks the image CDN for a smaller copy of a picture: the resize parameter for the wanted width is
 * added to the URL's query. Empty URLs and local files stay as they are.
 */
package com.beldanex.fans.biz.tab3

object IconUtil {
    enum class Scale(val width: Int) {
        SCALE_128W(128), SCALE_256W(256), SCALE_512W(512)
    }

    fun scaleUrl(url: String?, scale: Scale): String {
        if (url.isNullOrEmpty() || !url.startsWith("http")) return url ?: ""
        val separator = if (url.contains('?')) '&' else '?'
        return "$url${separator}x-oss-process=image/resize,w_${scale.width}"
    }
}
