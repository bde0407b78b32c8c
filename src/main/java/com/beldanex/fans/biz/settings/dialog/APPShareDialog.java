/*
 * A full-screen share dialog that shows a card built from a ShareModel (cover image, QR code,
 * title and description) above a ShareView panel of channels. Callers configure it through chained
 * setters before it is shown; initViews then loads the images, wires the listeners and starts the
 * enter animations. The save button and channels 8 and 16 render the card into a PNG in the album
 * after a storage permission check, and those two channels report completion only after the save.
 * Closing through the cancel text, a tap above the card or a cover load failure runs an exit
 * animation, reports a ShareException to the listener and then dismisses. Page lifecycle, clicks
 * and exposures are logged through SpmManager.
 */
package com.beldanex.fans.biz.settings.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ActivityUtils;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareListener;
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

public class APPShareDialog extends FansDialog {

    private FansImageView largeIv, qrCodeIv;
    private ShareListener shareListener;
    private ShareContent shareContent;
    private View saveAlbumView;
    private ShareView shareView;
    private TextView titleTv, descTv;
    private View shareIv;
    private ShareModel shareModel;
    /**
     * Remembers whether the pending save came from channel 8 or 16. The permission callback only
     * receives the grant result, so it reads this flag to pass it on to saveAlbum.
     */
    private boolean isWechatDownload;
    /**
     * The channel that triggered the pending save, echoed back to the listener by saveAlbum. It
     * starts at 8 and is overwritten with 8 or 16 by the wrapped share listener.
     */
    private int saveChannel = 8;
    /**
     * Set from the container view in initViews; until then getNavBarHeight returns 0.
     */
    private Context mContext;
    private RelativeLayout shareBottomRl;

    @Override
    protected void initViews(View containerView) {
        UIUtil.setViewRoundedCorner(containerView.findViewById(R.id.share_app_info), DimenUtil.dp2px(getContext(), 16));
        if (containerView != null) {
            mContext = containerView.getContext();
        }
        setCancelable(true);
        // The window is stretched to the whole screen, so the container receives every tap and the
        // touch listener below can treat a tap above the card as a dismissal.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        largeIv = containerView.findViewById(R.id.share_cover);
        qrCodeIv = containerView.findViewById(R.id.share_sq_code);
        shareView = containerView.findViewById(R.id.setting_sv);
        saveAlbumView = containerView.findViewById(R.id.share_save_album);
        titleTv = containerView.findViewById(R.id.share_app_title);
        descTv = containerView.findViewById(R.id.share_app_desc);
        shareIv = containerView.findViewById(R.id.share_app_info);
        shareBottomRl = containerView.findViewById(R.id.share_bottom_rl);

        // The bottom panel is padded by the navigation bar height so the channels sit above the
        // bar. When the height is 0, no padding is set.
        int height = getNavBarHeight();
        if (shareBottomRl != null && height > 0) {
            shareBottomRl.setPadding(0, 0, 0, getNavBarHeight());
        }

        // 设置分享弹窗参数
        if (shareView != null) {
            shareView.setCopyLink(true);
            if (shareView.getCancleTv() != null) {
                shareView.getCancleTv().setOnClickListener(view -> {
                    // Passing true marks this as a user cancel, so the listener later gets status
                    // 1001.
                    dismissAnimation(true);
                    SpmManager.click(shareView.getCancleTv(), "a2811.b35339.c90242.d186938", new HashMap<>());
                });
            }
        }

        // 打开弹窗展示(动画)
        startAnimation();

        // The cover comes from the first source present: a URL download, then a base64 string,
        // then a drawable id. If all are empty or 0, the cover view is left untouched.
        if (!StringUtils.isEmpty(shareModel.imageUrl)) {
            ImageUtils.INSTANCE.loadImage(shareModel.imageUrl, new APImageDownLoadCallback() {
                @Override
                public void onSucc(APImageDownloadRsp rsp) {
                    // The downloaded bytes are decoded in full into a bitmap for the cover.
                    largeIv.setImageBitmap(BitmapFactory.decodeByteArray(rsp.imageData, 0, rsp.imageData.length));
                }

                @Override
                public void onError(APImageDownloadRsp rsp, Exception e) {
                    // On a load failure the error toast and the closing are delayed 800 ms, and
                    // the close reports status 1003, not a user cancel. A dialog the user closed
                    // meanwhile is left alone.
                    containerView.postDelayed(() -> {
                        if (!isAdded()) {
                            return;
                        }
                        FansToastUtil.showShortError(getString(R.string.share_retry_error));
                        dismissAnimation(false);
                    }, 800);
                }

                @Override
                public void onProcess(String s, int i) {

                }
            });
        } else if (!StringUtils.isEmpty(shareModel.base64EncodedImage)) {
            SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedImage, largeIv);
        } else if (shareModel.imageDrawable != 0) {
            largeIv.setImageResource(shareModel.imageDrawable);
        }

        // The QR code follows the same order: URL, then base64, then drawable id.
        if (!StringUtils.isEmpty(shareModel.qrcodeUrl)) {
            qrCodeIv.setImageUrl(shareModel.qrcodeUrl);
        } else if (!StringUtils.isEmpty(shareModel.base64EncodedQrcode)) {
            SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedQrcode, qrCodeIv);
        } else if (shareModel.qrcodeDrawable != 0) {
            qrCodeIv.setImageResource(shareModel.qrcodeDrawable);
        }

        titleTv.setText(this.shareModel.title);
        descTv.setText(this.shareModel.description);

        // Result of the storage permission request. A grant repeats the save using the flag
        // saveImage stored; a refusal only shows a toast, so a channel 8 or 16 share then never
        // reports completion.
        ActivityResultLauncher<String> stringActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), aBoolean -> {
            if (aBoolean) {
                saveAlbum(isWechatDownload);
            } else {
                ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
            }
        });

        saveAlbumView.setOnClickListener(view -> {
            // The save button passes false, so a successful save shows a toast instead of calling
            // the listener.
            saveImage(stringActivityResultLauncher, false);
        });

        if (shareListener != null && shareView != null) {
            // The caller's listener is wrapped here. Channel 8 and 16 completions are held back
            // until the card is saved to the album; other completions and every exception pass
            // straight through.
            shareView.setShareListener(new ShareListener() {
                @Override
                public void onComplete(int channel) {
                    // 渠道8、16先保存图片到相册
                    if (channel == 8 || channel == 16) {
                        saveChannel = channel;
                        saveImage(stringActivityResultLauncher, true);
                    } else {
                        shareListener.onComplete(channel);

                    }

                }

                @Override
                public void onException(int errCode, ShareException e) {
                    shareListener.onException(errCode, e);
                }
            });
        }
        if (shareContent != null && shareView != null) {
            shareView.setShareContent(shareContent);
        }
        if (shareModel != null && shareView != null) {
            // Only a non-empty fromId and shareExt go into the logging map; with neither, an empty
            // map is still set.
            Map<String, String> spmMap = new HashMap<>();
            if (!StringUtils.isEmpty(shareModel.fromId)) {
                spmMap.put("share_fromid", shareModel.fromId);
            }
            if (!StringUtils.isEmpty(shareModel.shareExt)) {
                spmMap.put("share_ext", shareModel.shareExt);
            }
            shareView.setSpmMap(spmMap);
        }
        shareView.setJsapiShareType("standard");
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch whose Y lies above the card's on-screen top closes the dialog as a
                // cancel. Returning false leaves the event unconsumed.
                if (motionEvent != null && shareIv != null
                        && motionEvent.getY() < ScreenUtils.getViewY(shareIv)) {
                    dismissAnimation(true);
                }
                return false;
            }
        });

        // Exposure events for the card and for the channel panel are logged once the views are set
        // up.
        SpmManager.expose(shareIv, "a2811.b35339.c90242");
        SpmManager.expose(shareView, "a2811.b35339.c90243");
    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels. Returns 0 when there is no
     * context yet or the resource id is not found.
     */
    public int getNavBarHeight() {
        if (mContext == null) {
            return 0;
        }
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Slides the bottom panel in over 800 ms. One shared alpha animation fades the card, the save
     * button and the container in together over 900 ms.
     */
    private void startAnimation() {
        Animation shareViewAnim = AnimationUtils.loadAnimation(context, R.anim.share_view_enter);
        shareViewAnim.setDuration(800);
        shareBottomRl.setAnimation(shareViewAnim);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(900);
        shareIv.setAnimation(alphaAnimation);
        saveAlbumView.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }

    /**
     * Reverse of startAnimation: the bottom panel slides out over 600 ms, and only when that slide
     * ends is the listener told and the dialog dismissed.
     */
    public void dismissAnimation(final boolean isCancle) {
        Animation shareViewAnim = AnimationUtils.loadAnimation(context, R.anim.share_view_exit);
        shareViewAnim.setDuration(600);
        shareViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shareListener != null) {
                    ShareException shareException = new ShareException();
                    // 用户取消为1001，其他情况为1003
                    shareException.setStatusCode(isCancle ? 1001 : 1003);
                    // The error code here is always -1; the status code carries the reason.
                    shareListener.onException(-1, shareException);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareBottomRl.startAnimation(shareViewAnim);

        // The fade lasts 580 ms, ending about 20 ms before the 600 ms slide. View animations do
        // not keep their end state, so the end callback sets alpha to 0 to stop the card from
        // reappearing before dismiss runs.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(580);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后保持透明
                if (shareIv != null) {
                    shareIv.setAlpha(0);
                }
                if (saveAlbumView != null) {
                    saveAlbumView.setAlpha(0);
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
        saveAlbumView.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }


    /**
     * Stores the flag first so the permission callback can reuse it, then branches on the
     * permission status. Granted saves at once, denied launches the request through the launcher,
     * -2 shows a dialog pointing to app settings, and any other value does nothing.
     */
    private void saveImage(ActivityResultLauncher<String> stringActivityResultLauncher, boolean isWechat) {
        isWechatDownload = isWechat;
        int status = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        switch (status) {
            case PackageManager.PERMISSION_GRANTED:
                saveAlbum(isWechat);
                break;
            case PackageManager.PERMISSION_DENIED:
                FansPermissionUtil.toLaunchPermission(ActivityUtils.getActivityByContext(mContext), stringActivityResultLauncher);
                break;
            case -2:
                // The notice text is built by inserting the app name into the
                // permission_read_storage format string.
                String pmsMsg = String.format(mContext.getString(R.string.permission_read_storage),
                        mContext.getString(R.string.app_name));
                FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), mContext.getString(R.string.permission_notice), pmsMsg);
                break;
            default:
                break;
        }
    }

    /**
     * Captures the share card view as a PNG bitmap in the album; a channel 8 or 16 completion goes
     * to the listener with no toast, and a plain save shows a saved toast.
     */
    private void saveAlbum(boolean isWechat) {
        // With no card view nothing is saved and the listener is not called, so a channel 8 or 16
        // share ends without completion.
        if (shareIv == null) {
            return;
        }
        Bitmap bitmap = SaveAlbumUtils.view2Bitmap(shareIv);
        SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG);
        if (isWechat && shareListener != null) {
            shareListener.onComplete(saveChannel);
        } else {
            FansToastUtil.showShortOk(getString(R.string.share_album_saved));
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.setting_app_share_layout;
    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies its style when it creates the dialog, so setStyle is called here
        // in onCreate, before that happens.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppShareDialog);
        // Page events use one page code across onCreate, onResume and onPause; onDestroy closes
        // the page by its container view alone.
        SpmManager.onPageCreate(containerView, "a2811.b35339");
    }

    @Override
    public void onResume() {
        super.onResume();
        SpmManager.onPageResume(containerView, "a2811.b35339");
    }

    @Override
    public void onPause() {
        super.onPause();
        SpmManager.onPagePause(containerView, "a2811.b35339");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpmManager.onPageDestroy(containerView);
    }

    /**
     * The setters return the dialog for chaining and must run before the views are built.
     * initViews reads shareModel directly and captures the listener and the content once.
     */
    public APPShareDialog setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    public APPShareDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public APPShareDialog setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }
}
