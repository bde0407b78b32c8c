/*
 * Handles a close tap by disabling the view's clicks, logging a click event whose code depends on
 * the owner flag, and finishing the activity the tapped view belongs to, if one is found.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.foundation.logger.SpmTracker
import com.beldanex.kui.ShakeProofRunnable

class CloseClickListener(
    private val clickView: View,
    private val layout: GalleryMainCoverLayout,
) : View.OnClickListener {

    override fun onClick(v: View) {
        clickView.isClickable = false
        // 关闭按钮点击埋点
        if (layout.isOwner) {
            SpmTracker.trackClick(v, "a2811.b52311.c125310.d259899")
        } else {
            SpmTracker.trackClick(v, "a2811.b52311.c125619.d260572")
        }
        ViewUtils.getActivity(v)?.finish()
        // Posted after finish so the view's clicks are restored a second later.
        clickView.postDelayed(ShakeProofRunnable(clickView), 1000)
    }
}
