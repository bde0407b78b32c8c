/*
 * Redraws the ornament grid of whichever kind is currently shown.
 */
package com.beldanex.fans.biz.tab3

fun MetaGalleryDecorator.tabSelectedRefresh() {
    ornamentAdapters[showingKind]?.notifyDataSetChanged()
}
