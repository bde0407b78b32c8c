/*
 * Reports a network failure of a like as a toast and turns the like button back to not liked.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.ToastUtil2

/**
 * 处理点赞的网络异常错误
 */
fun handleLikeNetworkError(
    exception: NetworkUnavailableException,
    layout: GalleryMainCoverLayout
) {
    ToastUtil2.showNetworkError(exception.message)
    layout.binding.likeButton.isLiked = false
}
