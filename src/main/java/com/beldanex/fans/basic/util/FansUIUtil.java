/*
 * Lays an activity out under a transparent status bar, and does nothing when UIUtil reports an
 * opaque one. It makes the window immersive, then moves the title view down by the status bar
 * height. For a FansBaseActivity, it also pads the fragment container by the status bar height
 * plus the title height.
 */
package com.beldanex.fans.basic.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.mobile.antui.utils.AUStatusBarUtil;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.basic.container.activity.title.TitleContainer;
import com.beldanex.fans.util.DimenUtil;

/**
 * Description:安全区域适配
 */
public class FansUIUtil {


    public static void immersive(Activity activity, TitleContainer titleContainer, boolean hasTitle) {
        if (UIUtil.isTransparentStatusBar()) {
            UIUtil.immersive(activity);
            UIUtil.setStatusBarTextColorBlack(activity, false);
            //添加toolbar padding
            if (titleContainer != null) {
                // Tip1：业务侧存在修改toolbar高度的情况，所以此处不能直接在toolbar上加paddingTop,而是只能margin
                // Tip2：toolbar不同时期的实现不同，故对不同时期的实现做不同处理
                ViewGroup.LayoutParams lp = titleContainer.getView().getLayoutParams();
                // Toolbar and ConstraintLayout params get a top margin equal to the status bar
                // height, which replaces any earlier margin. Any other params get that height
                // added to the existing top padding, so a repeated call stacks it.
                if (lp instanceof Toolbar.LayoutParams) {
                    // 旧toolbar策略，对layoutParam 设置margin
                    ((Toolbar.LayoutParams) titleContainer.getView().getLayoutParams()).topMargin = AUStatusBarUtil.getStatusBarHeight(activity);
                } else if (lp instanceof ConstraintLayout.LayoutParams) {
                    // 继承自Constraint的toolbar
                    ((ConstraintLayout.LayoutParams) titleContainer.getView().getLayoutParams()).topMargin = AUStatusBarUtil.getStatusBarHeight(activity);
                } else {
                    // 使用兼容方案，调整外边距无效，调整padding
                    titleContainer.getView().setPadding(titleContainer.getView().getPaddingLeft(),
                            titleContainer.getView().getPaddingTop() + AUStatusBarUtil.getStatusBarHeight(activity),
                            titleContainer.getView().getPaddingRight(),
                            titleContainer.getView().getPaddingBottom());
                }
            }
            if (activity instanceof FansBaseActivity) {
                // Full-screen content, or an activity whose fragment container id is not positive,
                // keeps its layout.
                if (((FansBaseActivity) activity).needContentShowFullScreen() || ((FansBaseActivity) activity).getFragmentContainerId() <= 0) {
                    return;
                }
                // The view is found by the fixed fl_fragment_container id, and
                // getFragmentContainerId is only checked to be positive.
                View view = ((FansBaseActivity) activity).findViewById(R.id.fl_fragment_container);
                // 有标题时额外留出标题栏高度
                int titleHeight = hasTitle
                        ? DimenUtil.dp2px(activity, 45.0F)
                        : 0;
                view.setPadding(view.getPaddingLeft(),
                        view.getPaddingTop() + titleHeight + AUStatusBarUtil.getStatusBarHeight(activity),
                        view.getPaddingRight(),
                        view.getPaddingBottom());
            }
        }
    }

}
