/*
 * Handles a like tap: blocks clicks, hides tips, runs the layout's like handling and reports
 * "btnLike" to its menu callback, then restores clickability a second later.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

class LikeClickListener(
    private val clickView: View,
    private val layout: GalleryMainCoverLayout,
) : View.OnClickListener {

    override fun onClick(v: View) {
        clickView.isClickable = false
        layout.dismissTipsView()
        layout.onLikeClicked()
        layout.menuClickListener.invoke("btnLike")
        clickView.postDelayed(ReenableClickAfterLikeRunnable(clickView), 1000)
    }
}
