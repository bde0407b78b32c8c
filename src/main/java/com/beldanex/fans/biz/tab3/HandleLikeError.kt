/*
 * Shows a general error toast and resets the like button to unliked.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.ToastUtil2

fun handleLikeError(error: Exception, layout: GalleryMainCoverLayout) {
    ToastUtil2.showError(error.message)
    layout.binding.likeButton.isLiked = false
}
