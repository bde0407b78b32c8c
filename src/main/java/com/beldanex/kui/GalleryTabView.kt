/*
 * Gives a tab its selected or unselected icon and text color after a tab bar binds a
 * GalleryTabView.TabItem to it through bindTab. Views are looked up by the platform ids icon and
 * text1 on every call instead of being cached, and any id absent from the layout is skipped.
 */
package com.beldanex.kui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.uiwidget.FansImageView

open class GalleryTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0): ConstraintLayout(context, attrs, defStyleAttr), TabView.TabChild {

    var tab: TabView.Item? = null

    override fun bindTab(tab: TabView.Item) {
        this.tab = tab
    }

    override fun selected() {
        // Only this class's own TabItem is handled; a GalleryOrnamentTabView.TabItem or a plain
        // TabView.Item leaves the tab unchanged.
        if (tab is TabItem) {
            (tab as TabItem).selectedIcon

            var icon = findViewById<FansImageView>(android.R.id.icon)
            icon?.setImageDrawable((tab as TabItem).selectedIcon)

            var textView = findViewById<TextView>(android.R.id.text1)
            textView?.setTextColor((tab as TabItem).selectedTextColor)

        }
    }

    override fun unSelected() {
        if (tab is TabItem) {
            (tab as TabItem).icon

            var icon = findViewById<FansImageView>(android.R.id.icon)
            // The unselected image comes from the base item's icon, not from a separate field.
            icon?.setImageDrawable((tab as TabItem).icon)

            var textView = findViewById<TextView>(android.R.id.text1)
            textView?.setTextColor((tab as TabItem).unselectedTextColor)
        }
    }

    open class TabItem : TabView.Item {

        var selectedIcon: Drawable? = null
            private set
        var selectedTextColor: Int = Color.WHITE
            private set
        val unselectedTextColor: Int
            get() = tabTextColor

        fun setSelectedIcon(icon: Drawable?) {
            selectedIcon = icon
        }

        fun setSelectedTextColor(color: Int) {
            selectedTextColor = color
        }

        constructor(title: String?, icon: Drawable?, view: View?) : super(title, icon, view)
    }
}
