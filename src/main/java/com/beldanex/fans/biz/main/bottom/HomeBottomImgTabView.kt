/*
 * Image-only bottom tab that shows either the selected or the normal icon of its bound tab model.
 * setChoose may run before bindData: the choice is then kept in pendingChoice and copied onto the
 * model when bindData arrives. After that, updateIcon redraws from the model's chosen flag.
 */
package com.beldanex.fans.biz.main.bottom

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.FansImageView

class HomeBottomImgTabView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet, 0), HomeTabModelView {

    private var tabModel: HomeBottomTabView.HomeTabModel? = null
    /**
     * Choice requested while no model was bound yet; null means none was requested.
     */
    private var pendingChoice: Boolean? = null

    private var tabIconView: FansImageView? = null

    init {
        initView()
    }

    override fun bindData(tabModel: HomeBottomTabView.HomeTabModel) {
        this.tabModel = tabModel
        pendingChoice?.let { tabModel.setChoose(it) }
        updateIcon()
    }

    fun updateIcon() {
        val model = tabModel ?: return
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // A chosen model shows its selected icon, any other its normal icon.
            val iconRes = if (model.isChoose()) model.tabSelectedIcon else model.tabDefaultIcon
            tabIconView?.setImageDrawable(resources.getDrawable(iconRes))
        } else {
            // The icon is only changed on the main thread
            post { updateIcon() }
        }
    }

    override fun initView() {
        tabIconView = findViewById(R.id.tab_icon)
        updateIcon()
    }

    override fun setChoose(isChoose: Boolean) {
        // With no model bound, the choice is only remembered, and bindData applies it later.
        val model = tabModel ?: run {
            pendingChoice = isChoose
            return
        }
        if (model.isChoose() == isChoose) {
            return
        }
        model.setChoose(isChoose)
        updateIcon()
    }

    override fun getView(): View {
        return this
    }
}
