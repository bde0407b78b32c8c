/*
 * Hosts CollectionSortFragment under a title bar. The items to sort are passed through the static
 * collectibles field, which onDestroy resets to null.
 */
package com.beldanex.fans.biz.tab3.arrange

import com.beldanex.fans.basic.FansBaseActivity
import com.beldanex.fans.biz.tab3.CollectibleItem

class CollectibleSortActivity : FansBaseActivity<CollectionSortFragment>() {
    companion object {
        /**
         * 需要排序的藏品
         */
        var collectibles: ArrayList<CollectibleItem>? = null
    }

    override fun getFragmentClass(): Class<out CollectionSortFragment> {
        return CollectionSortFragment::class.java
    }

    override fun isTitleBarEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        collectibles = null
    }
}
