/*
 * Shows a permission title and description in a window pinned to the top of the screen, full width
 * with height fitting its content. The setters store the text and update the TextViews if they are
 * already bound. onViewCreated binds the views and copies in the stored text, so the order of set
 * and show does not matter. onCreate applies the no-title style.
 */
package com.beldanex.fans.uiwidget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.beldanex.fans.R

class PermissionTipsDialog : FansDialog() {

    var titleView: TextView? = null
    var descView: TextView? = null


    override fun onViewCreated(view: View?) {

        dialog?.let {

            it.window?.apply {
                // Removing the decor padding lets the MATCH_PARENT width reach both screen edges.
                decorView?.setPadding(0, 0, 0, 0)
            }

            val param: WindowManager.LayoutParams ?= it.window?.attributes

            param?.apply {

                width = ViewGroup.LayoutParams.MATCH_PARENT

                //高度自适应
                height = ViewGroup.LayoutParams.WRAP_CONTENT

                gravity = Gravity.TOP
            }

            // Assigning the attributes back makes the window apply the changed width, height and
            // gravity.
            it.window?.attributes = param
        }

        titleView = view?.findViewById(R.id.permission_title_tv)
        descView = view?.findViewById(R.id.permission_desc_tv)

        // Applies text that was set before the views existed.
        titleView?.text = title
        descView?.text = desc
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_permission_layout

    private var title:String = ""
    private var desc:String = ""

    /**
     * Before onViewCreated titleView is null, so only the field is stored.
     */
    fun setTitle(title : String) {
        titleView?.text = title
        this.title = title
    }

    fun setDesc(desc : String) {
        descView?.text = desc
        this.desc = desc
    }

    override fun initData() {
    }

    override fun initListener() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run here, before the dialog is created, or it has no effect.
        setStyle(STYLE_NO_TITLE, R.style.PermissionDialog)

    }
}
