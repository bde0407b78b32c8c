/*
 * Custom RelativeLayout that fills itself from the unity_bottom_bar layout. All three constructors
 * call initView, so a bar created in code and a bar inflated from XML get the same children.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.R

class BottomBar : RelativeLayout {
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3797", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Passing this view as the root attaches the inflated children directly to it. Calling
        // initView a second time would add a second copy of the layout.
        View.inflate(context, R.layout.unity_bottom_bar, this)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
