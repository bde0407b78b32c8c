/*
 * Padding, in px, that a list puts around its content (BaseRecyclerView.initContentSets).
 */
package com.beldanex.kui

data class ContentInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
