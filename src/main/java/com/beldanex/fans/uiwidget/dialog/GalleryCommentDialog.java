/*
 * Shows a bottom sheet that holds an H5 page for a gallery URL, with an icon that opens the same
 * URL as a full H5 app. initViews sizes the window to full width and 85% of the screen height at
 * the bottom, plays a 500 ms enter animation, and wires up the icon and an outside-touch handler.
 * setGalleryUrl stores the URL for the icon and starts loading the embedded page at once. The
 * loaded page view is added to containerView only if that view exists when the page is ready. A
 * touch above the sheet plays a 500 ms exit animation and then dismisses.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.pagerouter.PageRouteManager;

public class GalleryCommentDialog extends FansDialog {

    private Context mContext;

    private ImageView enterIv;

    private String galleryUrl;

    @Override
    protected int getLayoutID() {
        return R.layout.gallery_comment_dialog;
    }

    @Override
    protected void bindUTData() {

    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.QAccountHintDialog);
    }

    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        // getDialog() and its window are used without null checks, so this must run only while the
        // dialog exists.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // On a 2000 px tall screen this gives 0.85 × 2000 = 1700 px; the int cast drops any
        // fraction.
        wlp.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.85);
        //设置显示位置
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.share_view_enter);
        // Overrides whatever duration the animation resource declares.
        animation.setDuration(500L);
        contentView.setAnimation(animation);

        enterIv = contentView.findViewById(R.id.gallery_comment_enter_iv);
        enterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full H5 app before closing the sheet. The app gets galleryUrl, which
                // stays null if setGalleryUrl was never called.
                startH5App();
                dismiss();
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && contentView != null) {
                    float dialogHeight = ScreenUtils.getViewY(contentView);
                    //当前触控点的Y坐标在dialog区域外
                    if (motionEvent.getY() < dialogHeight) {
                        dismissAnimation();
                    }
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
    }

    public void setGalleryUrl(String galleryUrl) {
        this.galleryUrl = galleryUrl;
        // Loads at once rather than waiting for initViews; openH5 ignores empty URLs.
        openH5(galleryUrl);
    }

    private void startH5App() {
        Bundle bundle = new Bundle();
        bundle.putString("url", galleryUrl);
        PageRouteManager.goH5App("", bundle);
    }

    private void openH5(String h5Url) {
        if(StringUtils.isEmpty(h5Url)) {
            return;
        }
        H5Service service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                findServiceByInterface(H5Service.class.getName());
        final H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("appId", "68687967");

        bundle.putString("url", h5Url);
        h5Bundle.setParams(bundle);
        if (null != service) {

            service.createPageAsync(getActivity(), h5Bundle, new H5PageReadyListener() {

                @Override
                public void getH5Page(H5Page h5Page) {

                    if (null == h5Page) {
                        return;
                    }
                    View view = h5Page.getContentView();
                    if (view != null && containerView != null) {
                        ((LinearLayout) containerView).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }
    }

    /**
     * The exit animation runs on containerView, and dismiss is called only from onAnimationEnd, so
     * the sheet stays up until the 500 ms run finishes.
     */
    private void dismissAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.share_view_exit);
        animation.setDuration(500L);
        //监听动画播放的过程和结果
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {//重复播放时
            }
        });
        //在需要显示动画的控件上调用
        containerView.startAnimation(animation);
    }

}
