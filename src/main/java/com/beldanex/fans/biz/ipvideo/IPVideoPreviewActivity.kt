/*
 * Hosts IPVideoPreviewFragment in a non-immersive screen that the user can close by swiping back.
 */
package com.beldanex.fans.biz.ipvideo

import com.beldanex.fans.basic.FansBaseActivity

class IPVideoPreviewActivity : FansBaseActivity<IPVideoPreviewFragment>() {
    override fun isImmersive(): Boolean {
        return false
    }

    override fun getFragmentClass(): Class<out IPVideoPreviewFragment> {
        return IPVideoPreviewFragment::class.java
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }
}
