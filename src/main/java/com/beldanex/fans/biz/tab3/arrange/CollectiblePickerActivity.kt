/*
 * Hosts CollectiblePickerFragment on a screen with a title bar, and passes its input through
 * static companion fields. start stores the item list and the result callback, then launches the
 * activity. onDestroy clears both fields unless a configuration change is recreating the activity.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beldanex.fans.basic.FansBaseActivity
import com.beldanex.fans.biz.tab3.CollectibleItem

class CollectiblePickerActivity : FansBaseActivity<CollectiblePickerFragment>() {
    companion object {
        var callback: ArrangeCallback? = null
        var collectibles: ArrayList<CollectibleItem>? = null

        /**
         * 启动界面
         */
        fun start(
            context: Context,
            data: ArrayList<CollectibleItem>,
            callback: ArrangeCallback
        ) {
            CollectiblePickerActivity.callback = callback
            collectibles = data

            context.startActivity(Intent(context, CollectiblePickerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance whose static callback is gone has nobody to report to, so it closes
        // itself. A fresh launch with a null callback still goes ahead.
        if (callback == null && savedInstanceState != null) {
            finish()
        }
    }

    override fun getFragmentClass(): Class<out CollectiblePickerFragment> {
        return CollectiblePickerFragment::class.java
    }

    override fun isTitleBarEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            callback = null
            collectibles = null
        }
    }


}
