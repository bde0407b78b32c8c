/*
 * Shows a share panel as a full-width bottom sheet. initViews sizes the window, finds the
 * ShareView, plays an enter animation, and passes it the share content and listener that the
 * chained setters stored before the view existed. Tapping the cancel text plays an exit animation
 * on the container. When that animation ends, the listener gets an exception and the dialog
 * dismisses. A storage-permission launcher registered during view creation passes its granted flag
 * back to the ShareView.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareListener;

import java.util.HashMap;

/**
 * 分享离屏dialog
 */
public class AppFlauntDialog extends FansDialog {

    /**
     * Taken from the inflated view in initViews and used to load both the enter and the exit
     * animation.
     */
    private Context mContext;

    private ShareContent shareContent;

    private ShareListener shareListener;

    private ShareView shareView;

    /**
     * Sets a no-title style in onCreate, so it takes effect before the base class creates the
     * dialog window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QAccountHintDialog);
    }

    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        // getDialog is non-null here because initViews is called from the base onCreateView, after
        // the dialog already exists.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        shareView = contentView.findViewById(R.id.share_off_sv);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.share_view_enter);
        //设置动画时间。也可以在动画资源文件中指定
        animation.setDuration(500);
        //运行加载好的动画
        contentView.setAnimation(animation);
        // Content and listener reach the ShareView only if they were set before the view was
        // built. Setters called later change only the fields.
        if (shareContent != null) {
            shareView.setShareContent(shareContent);
        }
        if (shareListener != null) {
            shareView.setShareListener(shareListener);
        }
        if (shareView != null) {
            shareView.hideSaveImage(false);
            if (shareView.getCancleTv() != null) {
                shareView.getCancleTv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismissal waits for the exit animation to finish, but the click
                        // event is logged at once with an empty argument map.
                        dismissAnimation();
                        HashMap<String, String> args = new HashMap<>();
                        SpmManager.click(shareView.getCancleTv(), "a2811.b35339.c90242.d186938", args);
                    }
                });
            }
        }

        // Registering during view creation keeps this before the fragment reaches STARTED, as the
        // activity-result API requires. The granted flag goes straight to the ShareView.
        shareView.setLauncher(registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    shareView.notifyStoragePermission(isGranted);
                }
        ));
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    /**
     * Runs the exit animation on the base class's containerView, the same view initViews received,
     * and does the closing work when it ends.
     */
    private void dismissAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.share_view_exit);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener learns of the close through onException with the codes shown, so
                // callers receive a close on the same path as an error.
                if (shareListener != null) {
                    shareListener.onException(-1, new ShareException(1001));
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        containerView.startAnimation(animation);
    }

    /**
     * Must be called before the view is built to reach the ShareView. Returns this for chaining.
     */
    public AppFlauntDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public AppFlauntDialog setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.app_flaunt_layout;
    }
}
