/*
 * Shows a hint popup one time only, with a downward arrow, placed next to a reference view inside
 * a container. It reads whether the hint was already shown from KvStorage once and caches the
 * result. It saves the flag only when dismiss removes a popup that is attached. setContainer must
 * run before show, because without a container the popup view is created but never attached. When
 * the dialog is a ThemedDialog, its first touch event dismisses the hint.
 */
package com.beldanex.fans.biz.arrecording.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.uiwidget.ArrowDrawable
import com.beldanex.fans.uiwidget.dialog.ThemedDialog
import com.beldanex.fans.uiwidget.popup.IconTextTipsPopupView
import com.beldanex.kui.DensityUtils
import com.beldanex.kui.PopupHelper
import com.beldanex.fans.foundation.storage.KvStorage

class ArCollectionPopupGuide {

    /**
     * Stores 1 after the popup has been dismissed.
     */
    private val shownKey = "arCollectionPopupGuideShown"
    /**
     * Null means the value has not been read from storage yet; show reads it lazily.
     */
    private var shownCache: Boolean? = null
    private var container: FrameLayout? = null

    fun setContainer(container: FrameLayout?) {
        this.container = container
    }

    /**
     * Non-null from creation until dismiss removes it, which blocks a second show.
     */
    private var popupView: View? = null

    fun show(referView: View, dialog: Dialog?) {
        if (popupView != null) {
            return
        }
        if (shownCache == null) {
            // 读取是否已展示过
            shownCache = KvStorage.getInstance().getInt(shownKey) == 1
        }
        if (shownCache == true) {
            return
        }
        if (dialog is ThemedDialog) {
            // The listener clears itself, so only the first touch dismisses the hint.
            dialog.setOnTouchEventListener { _ ->
                dismiss()
                dialog.setOnTouchEventListener(null)
                false
            }
        }
        val tipsPopupView = IconTextTipsPopupView(referView.context)
        tipsPopupView.tips = "从这里添加藏品"
        tipsPopupView.closeListener = View.OnClickListener { dismiss() }
        tipsPopupView.setCloseButtonVisibility(false)
        popupView = tipsPopupView

        val container = this.container
        // With no container the view stays in popupView without a parent, so later show calls
        // return early and dismiss does nothing.
        if (container != null) {
            container.visibility = View.VISIBLE

            // 设置箭头图标
            val screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.getContext())
            // The gradient runs horizontally from x=0 to half the screen width; a 1080px screen
            // gives 0 to 540.
            val shader = LinearGradient(
                    0F,
                    0F,
                    screenWidth.toFloat() / 2,
                    0F,
                    Color.parseColor("#FFEAC2"),
                    Color.parseColor("#FFD891"),
                    Shader.TileMode.CLAMP
            )
            val arrowHeight = DensityUtils.dpToPx(10)
            val arrowWidth = DensityUtils.dpToPx(13)
            val arrowIconDrawable = ArrowDrawable().also {
                it.setShader(shader)
                it.setCurved(true)
                it.setDirection(ArrowDrawable.ArrowDirection.DOWN)
                it.setArrowHeight(arrowHeight.toFloat())
                it.setArrowWidth(arrowWidth.toFloat())
                it.setRadius(DensityUtils.dpToPx(8).toFloat())
            }
            // Posting delays the work until referView is laid out, so getLocationInWindow returns
            // its final position.
            referView.post {
                // Stops if popupView was cleared before the posted block runs.
                val void = popupView ?: return@post
                val location = IntArray(2)
                referView.getLocationInWindow(location)

                // 箭头位置
                val arrowOffset = AppContextHolder.getContext().resources.displayMetrics.density.let {
                    // x is 50dp rounded to px, for example 150 at density 3.0; y is the top of the
                    // reference view in the window.
                    Point((50 * it + 0.5).toInt(), location[1].toInt())
                }
                // Bottom padding equal to the arrow height leaves room for the arrow under the
                // tips view.
                void.setPadding(0, 0, 0, arrowHeight)
                val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.gravity = Gravity.TOP or Gravity.LEFT
                    // A 12dp left margin, for example 36px at density 3.0.
                    val marginStart = AppContextHolder.getContext().resources.displayMetrics.density.let {
                        (12 * it + 0.5).toInt()
                    }
                    it.leftMargin = marginStart
                }
                PopupHelper.show(container, void, layoutParams, container.context, arrowOffset, arrowIconDrawable)
                // Marks the popup as shown in memory only; the stored flag is written in dismiss.
                shownCache = true
            }
        }
    }

    fun dismiss() {
        val void = popupView
        // Only an attached popup is removed and saved; otherwise popupView is kept.
        if (void?.parent != null) {
            DensityUtils.removeFromParent(void)
            // Later instances read this value in show and skip the hint.
            KvStorage.getInstance().putInt(shownKey, 1)
            popupView = null
        }
    }
}
