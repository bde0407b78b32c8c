/*
 * Applies a like result: the button is always marked liked and shows the count from the pair's
 * second value, then a reward dialog or a toast follows.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.basic.util.LikeResult
import com.beldanex.fans.util.ToastUtil2

fun showLikeResult(
    layout: GalleryMainCoverLayout,
    likeResult: Pair<LikeResult<Boolean, String, String, String>, String>,
) {
    layout.binding.likeButton.isLiked = true
    layout.binding.likeButton.numberOfLikes = likeResult.second

    // A true flag shows the dialog with the next three strings unless in landscape; otherwise a
    // non-empty message is toasted.
    if (likeResult.first.first) {
        if (layout.isLandscape) return
        layout.hostActivity?.apply {
            GalleryLikeRewardDialog.newInstance(
                likeResult.first.second,
                likeResult.first.third,
                likeResult.first.fourth,
            ).show(supportFragmentManager, "GalleryLikeRewardDialog")
        }
    } else {
        if (likeResult.first.second.isNotEmpty()) {
            ToastUtil2.showToast(likeResult.first.second)
        }
    }

}
