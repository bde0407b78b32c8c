/*
 * Hosts AIGCFragment through the base activity and answers true to both its immersive and light
 * status bar settings.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.basic.FansBaseActivity

class AIGCActivity : FansBaseActivity<AIGCFragment>()  {

    override fun getFragmentClass(): Class<out AIGCFragment> {
        return AIGCFragment::class.java
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

}
