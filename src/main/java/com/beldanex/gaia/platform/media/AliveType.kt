/*
 * How long a page's audio lives: "0" with the app, "1" with the page, "2" with a mini app (which
 * then needs its appId).
 */
package com.beldanex.gaia.platform.media

object AliveType {
    const val APP = "0"
    const val PAGE = "1"
    const val MINI_APP = "2"

    @JvmStatic
    fun types() = listOf(APP, PAGE, MINI_APP)
}
