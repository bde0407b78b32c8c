/*
 * A frameless, full-screen reward dialog shows a title, subtitle, tips text and an icon, with a
 * light image behind them that rotates continuously, and it is shown only in portrait. newInstance
 * packs the texts and icon resource into the arguments Bundle. onViewCreated binds the views,
 * starts the rotation, wires the close button and copies those arguments into the views. onStart
 * stretches the window to match its parent and dismisses when the screen is not portrait, and
 * onConfigurationChanged dismisses on a switch to landscape. The view fields stay null until
 * onViewCreated has run.
 */
package com.beldanex.fans.biz.tab3

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.kui.DensityUtils

/**
 * newInstance is the way to build the dialog in code, so its content travels in the arguments
 * Bundle.
 */
class GalleryLikeRewardDialog : DialogFragment() {

    init {
        setStyle(STYLE_NO_FRAME, R.style.GalleryLikeRewardDialog)
    }

    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var tipsView: TextView? = null
    var iconView: ImageView? = null
    var lightView: View? = null
    var closeView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            DensityUtils.setupWindow(window)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gallery_reward, container)
    }

    override fun onStart() {
        super.onStart()
        // Reassigning the edited attributes to the window is what applies the MATCH_PARENT size;
        // onStart runs once the dialog window exists.
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.apply {
            if (layoutParams != null) {
                attributes = layoutParams
            }
        }
        // Checking here as well as in onConfigurationChanged closes a dialog that is started while
        // already in landscape.
        if (!ScreenUtils.isPortrait(context)) {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        tipsView = view.findViewById(R.id.tv_tips)
        iconView = view.findViewById(R.id.icon)
        lightView = view.findViewById(R.id.img_anim_light)
        closeView = view.findViewById(R.id.close)
        // The linear interpolator keeps the rotation at constant speed, with no easing at each
        // repeat.
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_reward_light_rotate).apply {
            interpolator = LinearInterpolator()
        }
        lightView?.startAnimation(anim)
        closeView?.setOnClickListener {
            dismiss()
        }

        // These keys must match those written in newInstance; a missing icon falls back to the
        // double-up drawable.
        arguments?.let { args ->
            titleView?.text = args.getString("title")
            subtitleView?.text = args.getString("subTitle")
            tipsView?.text = args.getString("tips")
            iconView?.setImageResource(args.getInt("icon", R.drawable.ic_reward_double_up))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape dismisses; other configuration changes leave the dialog open.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss()
        }
    }

    companion object {
        /**
         * The icon parameter is a drawable resource id that is passed to setImageResource.
         */
        fun newInstance(title: String?, subTitle: String?, tips: String?, icon: Int = R.drawable.ic_reward_double_up): GalleryLikeRewardDialog {
            val args = Bundle().apply {
                putString("title", title)
                putString("subTitle", subTitle)
                putString("tips", tips)
                putInt("icon", icon)
            }
            return GalleryLikeRewardDialog().apply {
                arguments = args
            }
        }
    }
}
