/*
 * Expands the sheet from half to full. While half-sheet display is not allowed it does nothing and
 * returns false.
 */
package com.beldanex.fans.biz.tab3

class GalleryHalfToFullAction(private val fragment: FansEngineFragment): () -> Boolean {
    override fun invoke(): Boolean {
        if (fragment.peekSheet.canShowHalfSheet) {
            return fragment.peekSheet.showFromHalfToFull()
        }
        return false
    }
}
