/*
 * Draws a gallery tab that swaps its icon and text color on selection. Until a guide has been
 * seen, it plays a Lottie hint while unselected and opens a guide dialog when it is first
 * selected. A tab bar binds the item through bindTab and then calls selected or unSelected, and
 * both do nothing unless the bound item is this class's TabItem. Child views are found in
 * onFinishInflate, so before that every view update is skipped by the null-safe calls.
 */
package com.beldanex.kui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.beldanex.fans.R
import com.beldanex.fans.biz.tab3.DecorationTypeMapper
import com.beldanex.fans.uiwidget.FansImageView
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.GalleryOrnamentGuideDialog
import com.beldanex.fans.foundation.logger.SpmTracker

open class GalleryOrnamentTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0): ConstraintLayout(context, attrs, defStyleAttr), TabView.TabChild {

    var tab : TabView.Item? = null

    private var icon : FansImageView? = null
    private var textView : TextView? = null

    private var lottieView: LottieAnimationView? = null

    override fun bindTab(tab: TabView.Item) {
        this.tab = tab
    }

    /**
     * The close button only dismisses the dialog. The confirm button dismisses it and records a
     * click, using the same tracking id as the exposure recorded right after the dialog is shown.
     */
    fun showGuideDialog() {
        val dialog = FansDialog.Builder(GalleryOrnamentGuideDialog::class.java, context)
                .tag("showGalleryGuideDialog")
                .name("showGalleryGuideDialog")
                .build() as GalleryOrnamentGuideDialog
        dialog.setCloseListener{
            dismissDialog(dialog, it)
        }.setConfirmListener {
            dismissDialogAndTrack(dialog, this, it)
        }.show()
        SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402501")
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        icon = findViewById(android.R.id.icon)
        lottieView = findViewById(R.id.lottie_animation_view)
        textView = findViewById(android.R.id.text1)
    }

    override fun selected() {
        if (tab is TabItem) {
            (tab as TabItem).selectedIcon

            // Selection always replaces the animation with the static selected icon.
            lottieView?.visibility = GONE
            icon?.visibility = VISIBLE
            icon?.setImageDrawable((tab as TabItem).selectedIcon)
            textView?.setTextColor((tab as TabItem).selectedTextColor)
            // The guide is shown only until it has been seen once
            if (DecorationTypeMapper.getGuideState() == 0) {
                showGuideDialog()
                DecorationTypeMapper.markGuideShown()
            }

        }
    }

    override fun unSelected() {
        if (tab is TabItem) {
            icon?.visibility = VISIBLE
            (tab as TabItem).icon
            lottieView?.visibility = GONE
            icon?.setImageDrawable((tab as TabItem).icon)
            // The hint animation runs only under the same guide state that makes selected open the
            // dialog.
            if (DecorationTypeMapper.getGuideState() == 0) {
                lottieView?.visibility = VISIBLE
                lottieView?.playAnimation()
            }
            textView?.setTextColor((tab as TabItem).unselectedTextColor)
        }
    }

    open class TabItem : TabView.Item {

        var selectedIcon: Drawable? = null
            private set
        /**
         * Both colors default to white; the unselected one is the item's text color (setTextColor).
         */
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

    companion object {
        /**
         * The clicked view is passed through but not read.
         */
        private fun dismissDialog(dialog: GalleryOrnamentGuideDialog, view: View) {
            dialog.dismiss()
        }

        private fun dismissDialogAndTrack(dialog: GalleryOrnamentGuideDialog, tabView: GalleryOrnamentTabView, view: View) {
            dialog.dismiss()
            SpmTracker.trackClick(tabView, "a2811.b52311.c344923.d402501")
        }
    }
}
