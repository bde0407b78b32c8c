/*
 * Shows a full-screen share sheet: a card with a cover image, title, description and QR code sits
 * above a row of share targets, and outcomes go to a caller-supplied ShareListener. Callers chain
 * setShareModel, setShareListener and setShareContent before the views are built, because
 * initViews reads shareModel directly and wires the listener and content into the ShareView.
 * initViews sizes the cover and QR code from the screen, loads the images, and hooks up cancel,
 * outside touches and album saving. Share types 8 and 16 and the save button both lead to
 * saveImage, which checks storage permission before saveAlbum snapshots the card. The cancel
 * button, touches above the card and a failed download all close through dismissAnimation, which
 * reports a status code once the exit animation ends.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ActivityUtils;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.biz.gallery.ImageDownloadHelper;
import com.beldanex.fans.biz.zxing.CodeUtils;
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

public class StandardV2ShareDialog extends FansDialog {

    /**
     * Taken from the inflated root in initViews; before that getNavBarHeight returns 0.
     */
    private Context mContext;
    private FansImageView largeIv;
    private FansImageView qrCodeIv;
    private ShareView shareView;
    private View saveAlbumView;
    private TextView titleTv;
    private TextView descTv;
    private ShareListener shareListener;
    private ShareModel shareModel;
    /**
     * Holds the flag of the latest saveImage call, because the permission result callback only
     * receives a boolean and must still pass this flag on to saveAlbum.
     */
    private boolean isWechatDownload;
    /**
     * Share type reported to shareListener.onComplete after a save started from the share row. It
     * starts at 8 and is overwritten with 8 or 16 by the ShareView callback before saveImage runs.
     */
    private int saveChannel = 8;
    private View shareIv;
    private ShareContent shareContent;

    private RelativeLayout shareBottomRl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes effect even after super.onCreate, since a DialogFragment builds its Dialog later,
        // in onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StandardShareDialog);
        HashMap<String, String> hashMap = new HashMap<>();
        // The same page identifier string is passed at create, resume and pause so the three
        // events line up; destroy passes only the view.
        SpmManager.onPageCreate(this.containerView, "a2811.b35339");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_share_standard_v2_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> hashMap = new HashMap<>();
        SpmManager.onPageResume(this.containerView, "a2811.b35339");
    }

    @Override
    public void onPause() {
        super.onPause();
        HashMap<String, String> hashMap = new HashMap<>();

        SpmManager.onPagePause(this.containerView, "a2811.b35339");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HashMap<String, String> hashMap = new HashMap<>();
        SpmManager.onPageDestroy(this.containerView);
    }

    @Override
    protected void bindUTData() {

    }


    @Override
    protected void initViews(View parent) {
        // Rounds the corners of the share card, which is also the view later snapshotted by
        // saveAlbum, so the saved picture keeps the 16 dp corners.
        UIUtil.setViewRoundedCorner(parent.findViewById(R.id.share_app_info), DimenUtil.dp2px(getContext(), 16));
        if (parent != null) {
            mContext = parent.getContext();
        }
        setCancelable(true);
        // Widens the dialog window to fill the screen so the root view can catch touches anywhere
        // above the card.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        largeIv = parent.findViewById(R.id.share_cover);
        qrCodeIv = parent.findViewById(R.id.share_sq_code);
        shareView = parent.findViewById(R.id.setting_sv);
        saveAlbumView = parent.findViewById(R.id.share_save_album);
        titleTv = parent.findViewById(R.id.share_title);
        descTv = parent.findViewById(R.id.share_subtitle);
        shareIv = parent.findViewById(R.id.share_app_info);

        shareBottomRl = parent.findViewById(R.id.share_bottom_rl);

        // The cover is a square limited by both screen height and width. For example, on a 2000 x
        // 1080 px screen where dp2px(360) is 1080 and dp2px(80) is 240, the limits are 920 and
        // 840, so the side is 840 px.
        int width = Math.min(ScreenUtils.getScreenHeight(getActivity()) - DensityUtils.dp2px(360), ScreenUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(80));
        largeIv.setLayoutParams(new ConstraintLayout.LayoutParams(width, width));
        // The QR code takes a fifth of the cover side but never less than 68 dp. With an 840 px
        // cover and dp2px(68) = 204, 168 loses to 204.
        int qrcodeWidth = Math.max(width / 5, DensityUtils.dp2px(68));
        qrCodeIv.setLayoutParams(new FrameLayout.LayoutParams(qrcodeWidth, qrcodeWidth));
        int navBarHeight = getNavBarHeight();
        // Bottom padding lifts the share row above the system navigation bar; with no bar height
        // found, the padding stays unchanged.
        if (shareBottomRl != null && navBarHeight > 0) {
            shareBottomRl.setPadding(0, 0, 0, getNavBarHeight());
        }

        if (shareView != null) {
            shareView.hideSaveImage(true);
            if (shareView.getCancleTv() != null) {
                // Cancel closes with isCancle true, so the listener later receives status 1001,
                // and the click is logged under the cancel item id.
                shareView.getCancleTv().setOnClickListener((view) -> {
                    dismissAnimation(true);
                    HashMap<String, String> spmIdMap = new HashMap<>();
                    SpmManager.click(shareView.getCancleTv(), "a2811.b35339.c90242.d186938", spmIdMap);

                });
            }
        }
        // Runs after shareBottomRl, shareIv and saveAlbumView are found, because the animation is
        // attached to those views.
        startAnimation();
        // Cover source order: a URL download first, then a base64 image, then a drawable resource.
        // If none is set, the cover stays empty.
        if (!StringUtils.isEmpty(shareModel.imageUrl)) {
            ImageDownloadHelper.downloadImage(shareModel.imageUrl, new APDisplayer() {

                @Override
                public void display(View container, Drawable drawable, String s1) {
                    if (drawable == null) {
                        // If the download yields no drawable, the dialog waits 800 ms, shows a
                        // retry error, and closes with the non-cancel status (1003), unless the
                        // user has closed it meanwhile.
                        parent.postDelayed(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            FansToastUtil.showShortError(getString(R.string.share_retry_error));
                            dismissAnimation(false);
                        }, 800L);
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
        // QR source order: a ready image URL, then base64, and only then a code generated locally
        // from shareModel.link.
        if (!StringUtils.isEmpty(shareModel.qrcodeUrl)) {
            qrCodeIv.setImageUrl(shareModel.qrcodeUrl);
        } else if (!StringUtils.isEmpty(shareModel.base64EncodedQrcode)) {
            SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedQrcode, qrCodeIv);
        } else {
            // Posted so the code runs after layout, when the view has a real size. If either side
            // is still 0, no code is drawn.
            qrCodeIv.post(new Runnable() {
                @Override
                public void run() {
                    if (qrCodeIv.getWidth() > 0 && qrCodeIv.getHeight() > 0) {
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        Bitmap qrBitmap = CodeUtils.createImage(shareModel.link, qrCodeIv.getWidth(), qrCodeIv.getHeight(), 0, logo);
                        if (qrBitmap != null) {
                            qrCodeIv.setImageBitmap(qrBitmap);
                        }
                        logo.recycle();
                    }
                }
            });
        }
        titleTv.setText(shareModel.title);
        // Both texts are capped 30 dp narrower than the cover so they stay within the card width.
        titleTv.setMaxWidth(width - DensityUtils.dp2px(30));
        descTv.setText(shareModel.description);
        descTv.setMaxWidth(width - DensityUtils.dp2px(30));


        // Registered once here and shared by both save paths. When permission is granted, it saves
        // using the isWechatDownload field stored by saveImage; when refused, it only shows a
        // toast.
        ActivityResultLauncher<String> stringActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                saveAlbum(isWechatDownload);
            } else {
                ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
            }
        });

        // The dedicated save button passes false, so saveAlbum always ends with the "saved" toast.
        saveAlbumView.setOnClickListener((view) -> {
            saveImage(stringActivityResultLauncher, false);
        });

        // The ShareView gets a wrapping listener only when the caller supplied one. Types 8 and 16
        // are turned into an album save, and every other completion or error is forwarded
        // unchanged.
        if (shareListener != null && shareView != null) {
            shareView.setShareListener(new ShareListener() {
                @Override
                public void onComplete(int showType) {
                    // share types 8 and 16 save the poster to the album instead of forwarding
                    if (showType == 8 || showType == 16) {
                        saveChannel = showType;
                        saveImage(stringActivityResultLauncher, true);
                    } else {
                        shareListener.onComplete(showType);
                    }
                }

                @Override
                public void onException(int showType, ShareException e) {
                    shareListener.onException(showType, e);
                }
            });
        }

        if (shareContent != null && shareView != null) {
            shareView.setShareContent(shareContent);
        }
        // The same optional fields are added only when non-empty, so empty values never appear as
        // keys in the share logging map.
        if (shareModel != null && shareView != null) {
            Map<String, String> map = new HashMap<>();
            if (!StringUtils.isEmpty(shareModel.fromId)) {
                map.put("share_fromid", shareModel.fromId);
            }
            if (!StringUtils.isEmpty(shareModel.shareExt)) {
                map.put("share_ext", shareModel.shareExt);
            }
            shareView.setSpmMap(map);
        }
        shareView.setJsapiShareType("standard_v2");

        // a touch above the share card dismisses the dialog
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && shareIv != null && event.getY() < ScreenUtils.getViewY(shareIv)) {
                    dismissAnimation(true);
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });
        exposeEventTrack();
    }

    /**
     * Reads the platform's "navigation_bar_height" dimension. It returns 0 when there is no
     * context yet or the resource is absent, so callers treat 0 as "no padding".
     */
    public int getNavBarHeight() {
        if (mContext == null) {
            return 0;
        }
        int navigationBarHeight = 0;
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }


    /**
     * The bottom panel slides in over 800 ms. One 900 ms fade instance is shared by the card, the
     * save button and the root, so all three fade in together.
     */
    private void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.share_view_enter);
        animation.setDuration(800);
        shareBottomRl.setAnimation(animation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(900);
        shareIv.setAnimation(alphaAnimation);
        saveAlbumView.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }

    /**
     * Runs two animations: a 600 ms slide-out of the bottom panel, whose end notifies the listener
     * and dismisses the dialog, and a 580 ms fade of the card, save button and root that finishes
     * just before it.
     */
    public void dismissAnimation(boolean isCancle) {
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.share_view_exit);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener always gets type -1 here, with status 1001 for a cancel and 1003
                // otherwise, and it is called before dismiss.
                if (shareListener != null) {
                    ShareException e = new ShareException();
                    e.setStatusCode(isCancle ? 1001 : 1003);
                    shareListener.onException(-1, e);
                }
                StandardV2ShareDialog.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shareBottomRl.startAnimation(animation);

        // A view animation does not change the view's own alpha, so the end callback pins alpha at
        // 0. This keeps the views from flashing back to full opacity in the 20 ms before the
        // dialog closes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(580);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shareIv != null) shareIv.setAlpha(0f);
                if (saveAlbumView != null) saveAlbumView.setAlpha(0f);
                if (containerView != null) containerView.setAlpha(0f);

            }
        });

        shareIv.setAnimation(alphaAnimation);
        saveAlbumView.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }

    /**
     * Saves at once when the storage permission is already granted. When it is denied, the request
     * goes through FansPermissionUtil with the shared launcher, and the result callback resumes in
     * saveAlbum or shows a toast.
     */
    private void saveImage(ActivityResultLauncher<String> stringActivityResultLauncher, boolean isWechatDownload) {
        this.isWechatDownload = isWechatDownload;
        int status = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (status == PackageManager.PERMISSION_GRANTED) {
            saveAlbum(isWechatDownload);
        } else if (status == PackageManager.PERMISSION_DENIED) {
            FansPermissionUtil.toLaunchPermission(ActivityUtils.getActivityByContext(mContext), stringActivityResultLauncher);
        } else if (status == -2) {
            String lintPermission = String.format(mContext.getString(R.string.permission_read_storage), mContext.getString(R.string.app_name));
            FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), mContext.getString(R.string.permission_notice), lintPermission);
        }

    }


    /**
     * Saves a PNG snapshot of the share card view (shareIv), not the downloaded image. This means
     * the title, description and QR code are part of the saved picture. When called for share
     * types 8 or 16 with a listener set, it reports onComplete(type) and returns before the "saved"
     * toast.
     */
    private void saveAlbum(boolean isWechatDownload) {
        if (shareIv == null) {
            return;
        }
        Bitmap bitmap = SaveAlbumUtils.view2Bitmap(shareIv);
        SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG);
        // With no listener set, even a type 8 or 16 save falls through to the toast.
        if (isWechatDownload) {
            if (shareListener != null) {
                shareListener.onComplete(saveChannel);
                return;
            }
        }
        FansToastUtil.showShortOk(getString(R.string.share_album_saved));

    }


    /**
     * Each setter stores its value and returns this for chaining. All three must be called before
     * the views are built, because initViews reads these fields only once.
     */
    public StandardV2ShareDialog setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }


    public StandardV2ShareDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public StandardV2ShareDialog setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }

    @Override
    protected void bindUIEvent() {

    }

    /**
     * Logs exposure for the card and share-row sections, then seven item ids. Each item carries
     * the same optional fromId and shareExt map that is built for the ShareView.
     */
    private void exposeEventTrack() {
        SpmManager.expose(shareIv, "a2811.b35339.c90242");
        SpmManager.expose(shareView, "a2811.b35339.c90243");
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(shareModel.fromId)) {
            map.put("share_fromid", shareModel.fromId);
        }
        if (!StringUtils.isEmpty(shareModel.shareExt)) {
            map.put("share_ext", shareModel.shareExt);
        }

        SpmManager.expose(this, "a2811.b35339.c90242.d186937", map);
        SpmManager.expose(this, "a2811.b35339.c90242.d186938", map);
        SpmManager.expose(this, "a2811.b35339.c90242.d186943", map);
        SpmManager.expose(this, "a2811.b35339.c90243.d186939", map);
        SpmManager.expose(this, "a2811.b35339.c90243.d186940", map);
        SpmManager.expose(this, "a2811.b35339.c90243.d186941", map);
        SpmManager.expose(this, "a2811.b35339.c90243.d186942", map);
    }

}
