/*
 * Colours of the app's H5 pages: the background shown behind a page while it loads.
 */
package colors

import com.beldanex.fans.biz.IFans

object PageColors {
    val background: Int get() = IFans.APP_DEFAULT_COLOR
}
