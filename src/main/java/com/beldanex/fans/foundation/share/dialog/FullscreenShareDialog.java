/*
 * Shows a full-screen share dialog with a share image above a ShareView of channels, and turns
 * channel taps into saving the image or a forwarded callback. The caller sets ShareModel,
 * ShareContent and ShareListener through the chained setters before the views are built. initViews
 * then loads the image from a URL, base64 text or a drawable id, wraps the listener and installs
 * the content. WeChat channels 8 and 16 and the save channel 2000 first store the image card as a
 * PNG, asking for storage permission if needed. Closing reports feature -1 with status 1001 or
 * 1003 after the exit animation.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ActivityUtils;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.biz.gallery.ImageDownloadHelper;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareListener;
import com.beldanex.fans.foundation.share.ShareManager;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.ShareView;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

public class FullscreenShareDialog extends FansDialog {

    /**
     * Taken from the root view in initViews; getNavBarHeight, saveImage and the permission result
     * all read it.
     */
    private Context mContext;
    private ShareListener shareListener;
    private View shareIv;
    private ShareView shareView;
    private ShareContent shareContent;
    private RelativeLayout shareBottomRl;
    private ShareModel shareModel;
    private FansImageView largeIv;
    /**
     * Held in a field because the permission result arrives later and must know which kind of save
     * was requested.
     */
    private boolean isWechatDownload;
    /**
     * WeChat channel to report after saving; it starts at 8 and is overwritten with 8 or 16 on
     * each WeChat tap.
     */
    private int saveChannel = 8;

    @Override
    protected void initViews(View v) {
        // Rounds the share image card's corners by 16 dp.
        UIUtil.setViewRoundedCorner(v.findViewById(R.id.share_app_info), DimenUtil.dp2px(getContext(), 16));
        if (v != null) {
            mContext = v.getContext();
        }
        setCancelable(true);

        // Stretches the dialog window over the whole screen so the image and the bottom sheet can
        // use the full height.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        largeIv = v.findViewById(R.id.share_cover);
        shareView = v.findViewById(R.id.setting_sv);
        shareIv = v.findViewById(R.id.share_app_info);
        shareBottomRl = v.findViewById(R.id.share_bottom_rl);

        // Pads the bottom sheet by the system navigation bar height so the channels sit above the
        // bar; when the height is 0 no padding is set.
        int navBarHeight = getNavBarHeight();
        if (shareBottomRl != null && navBarHeight > 0) {
            shareBottomRl.setPadding(0, 0, 0, getNavBarHeight());
        }

        if (shareView != null) {
            shareView.hideSaveImage(false);
            if (shareView.getCancleTv() != null) {
                // The cancel button closes as a user cancel (1001) and logs a click on the same id
                // that exposeEventTrack exposes.
                shareView.getCancleTv().setOnClickListener(view -> {
                    dismissAnimation(true);
                    Map<String, String> params = new HashMap<>();
                    SpmManager.click(shareView.getCancleTv(), "a2811.b35339.c90242.d186938", params);
                });
            }
        }

        startAnimation();

        // shareModel is read without a null check, so setShareModel must come before the views are
        // built. Sources are tried in order URL, base64, drawable id; with none of them the cover
        // stays empty.
        if (!StringUtils.isEmpty(shareModel.imageUrl)) {
            ImageDownloadHelper.downloadImage(shareModel.imageUrl, new APDisplayer() {
                @Override
                public void display(View target, Drawable drawable, String domain) {
                    if (drawable == null) {
                        // A failed download shows an error after 800 ms and closes the dialog as a
                        // non-cancel (1003), unless the user has closed it meanwhile.
                        v.postDelayed(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            FansToastUtil.showShortError(getString(R.string.share_retry_error));
                            dismissAnimation(false);
                        }, 800);
                    } else {
                        largeIv.setImageDrawable(drawable);
                    }
                }
            });
        } else if (!StringUtils.isEmpty(shareModel.base64EncodedImage)) {
            SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedImage, largeIv);
        } else if (shareModel.imageDrawable != 0) {
            largeIv.setImageResource(shareModel.imageDrawable);
        }

        // Registered here so the permission result can resume the save. On grant it saves using
        // the stored isWechatDownload flag; on denial it shows a toast and reports nothing to the
        // listener.
        ActivityResultLauncher<String> stringActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isOk -> {
            if (isOk) {
                saveAlbum(isWechatDownload);
            } else {
                ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
            }
        });

        // The caller's listener is wrapped only if it was set before the views were built; setting
        // it later leaves the ShareView without a listener.
        if (shareListener != null && shareView != null) {
            shareView.setShareListener(new ShareListener() {
                @Override
                public void onComplete(int feature) {
                    // 微信渠道（8、16）和保存相册（2000）都需要先把分享图存到相册
                    if (feature == 8 || feature == 16) {
                        // Remembers which WeChat channel was tapped so saveAlbum reports that
                        // channel once the image is stored.
                        saveChannel = feature;
                        saveImage(stringActivityResultLauncher, true);
                    } else if (feature == 2000) {
                        saveImage(stringActivityResultLauncher, false);
                    } else {
                        // Any other channel goes straight to the caller without saving.
                        shareListener.onComplete(feature);
                    }
                }

                @Override
                public void onException(int feature, ShareException throwable) {
                    shareListener.onException(feature, throwable);
                }
            });
        }
        if (shareContent != null && shareView != null) {
            shareView.setShareContent(shareContent);
        }
        if (shareModel != null && shareView != null) {
            Map<String, String> map = new HashMap<>();
            // Only non-empty fromId and shareExt are added, so the tracking map may be empty.
            if (!StringUtils.isEmpty(shareModel.fromId)) {
                map.put("share_fromid", shareModel.fromId);
            }
            if (!StringUtils.isEmpty(shareModel.shareExt)) {
                map.put("share_ext", shareModel.shareExt);
            }
            shareView.setSpmMap(map);
        }
        // Tags shares made from the ShareView with the standard_v2 style.
        shareView.setJsapiShareType(ShareManager.STYLE_STANDARD_V2);
        //点击分享图上方区域时，取消弹层并发送取消消息
        v.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch whose Y lies above the value ScreenUtils.getViewY gives for the image
                // card closes the dialog as a cancel. Returning false leaves the event unconsumed.
                if (motionEvent != null && shareIv != null && motionEvent.getY() < ScreenUtils.getViewY(shareIv)) {
                    dismissAnimation(true);
                }
                return false;
            }
        });
        exposeEventTrack();
    }


    @Override
    protected void bindUIEvent() {
    }


    @Override
    protected void bindUTData() {

    }

    @Override
    protected int getLayoutID() {
        // initViews expects this layout to contain share_cover, setting_sv, share_app_info and
        // share_bottom_rl.
        return R.layout.fans_share_fullscreen_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title style is set in onCreate, before the dialog is built, so it applies to the
        // dialog's window.
        setStyle(STYLE_NO_TITLE, R.style.StandardShareDialog);
        HashMap<String, String> params = new HashMap<>();
        // Tracking for page a2811.b35339 follows the fragment's create, resume and pause; destroy
        // passes only the container view.
        SpmManager.onPageCreate(containerView, "a2811.b35339");
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        SpmManager.onPageResume(containerView, "a2811.b35339");
    }
    @Override
    public void onPause() {
        super.onPause();
        HashMap<String, String> params = new HashMap<>();
        SpmManager.onPagePause(containerView, "a2811.b35339");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HashMap<String, String> params = new HashMap<>();
        SpmManager.onPageDestroy(containerView);
    }


    /**
     * Looks up the platform dimen navigation_bar_height by name. Returns 0 when no context is set
     * yet or the resource does not exist, and callers treat 0 as no bar.
     */
    public int getNavBarHeight() {
        if (mContext == null) {
            return 0;
        }
        int result = 0;
        Resources r = mContext.getResources();
        int resourceId = r.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = r.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void startAnimation() {

        // The bottom sheet slides in over 800 ms while the image card and the whole container fade
        // in over 900 ms, sharing one AlphaAnimation instance.
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.share_view_enter);
        mAnimation.setDuration(800);
        shareBottomRl.setAnimation(mAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(900);
        shareIv.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }

    /**
     * isCancle picks the status reported after the exit slide: true gives 1001, false gives 1003.
     * dismiss runs only in the slide's end callback, so closing waits for the 600 ms animation.
     */
    public void dismissAnimation(boolean isCancle) {
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.share_view_exit);
        mAnimation.setDuration(600);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With no listener the dialog just closes and nothing is reported.
                if (shareListener!=null){
                    ShareException shareException = new ShareException();
                    // 1001：用户取消；1003：其他原因关闭
                    shareException.setStatusCode(isCancle ? 1001 : 1003);
                    shareListener.onException(-1, shareException);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareBottomRl.startAnimation(mAnimation);

        // The fade lasts 580 ms, 20 ms less than the slide, so the views are already transparent
        // when dismiss runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(580);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An alpha animation drops its effect when it ends, so setting alpha to 0 keeps
                // the views hidden for the remaining 20 ms instead of letting them flash back to
                // full opacity.
                if (shareIv != null) {
                    shareIv.setAlpha(0);
                }
                if (containerView != null) {
                    containerView.setAlpha(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareIv.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }


    /**
     * Saves at once if storage permission is granted. A denied result asks through the launcher
     * and resumes in its callback. The third branch opens the app-settings dialog with a notice
     * that includes the app name; any other result does nothing.
     */
    private void saveImage(ActivityResultLauncher<String> activityResultLauncher, boolean isWechatDownload) {
        this.isWechatDownload = isWechatDownload;
        int checkPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            saveAlbum(isWechatDownload);
        } else {
            if (checkPermission == PackageManager.PERMISSION_DENIED) {//未取得权限
                FansPermissionUtil.toLaunchPermission(ActivityUtils.getActivityByContext(mContext), activityResultLauncher);
            } else if (checkPermission == -2) {// 用户点了"禁止后不再询问"
                String title = mContext.getString(R.string.permission_notice);
                String message = String.format(mContext.getString(R.string.permission_read_storage), mContext.getString(R.string.app_name));
                FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), title, message);
            }
        }
    }

    /**
     * Saves a PNG of the share image view. A WeChat save reports its feature to the listener; an
     * album save reports 2000 and shows a toast; with no listener, only the toast appears.
     */
    private void saveAlbum(boolean isWechatDownload) {
        if (shareIv == null) {
            return;
        }
        // Renders the image card view into a bitmap and stores it as a PNG before any callback
        // fires.
        Bitmap bitmap = SaveAlbumUtils.view2Bitmap(shareIv);
        SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG);
        if (isWechatDownload && shareListener != null) {
            shareListener.onComplete(saveChannel);
        } else if (!isWechatDownload && shareListener != null) {
            shareListener.onComplete(2000);
            FansToastUtil.showShortOk(getString(R.string.share_album_saved));
        } else {
            FansToastUtil.showShortOk(getString(R.string.share_album_saved));
        }
    }


    /**
     * The setters return this for chaining; each must run before the views are built to take
     * effect in initViews.
     */
    public FullscreenShareDialog setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;

    }

    public FullscreenShareDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public FullscreenShareDialog setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }

    /**
     * Exposes the image card and the channel sheet, then seven item ids carrying share_fromid and
     * share_ext when present; d186938 is also the id logged for the cancel click.
     */
    private void exposeEventTrack() {
        SpmManager.expose(shareIv, "a2811.b35339.c90242");
        SpmManager.expose(shareView, "a2811.b35339.c90243");
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(shareModel.fromId)) {
            params.put("share_fromid", shareModel.fromId);
        }
        if (!StringUtils.isEmpty(shareModel.shareExt)) {
            params.put("share_ext", shareModel.shareExt);
        }
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90242.d186937", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90242.d186938", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90242.d186943", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90243.d186939", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90243.d186940", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90243.d186941", params);
        SpmManager.expose(FullscreenShareDialog.this, "a2811.b35339.c90243.d186942", params);
    }

}
