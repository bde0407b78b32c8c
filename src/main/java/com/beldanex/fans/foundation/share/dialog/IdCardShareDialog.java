/*
 * Full-screen share dialog that shows a card built from a ShareModel, with a cover image and a QR
 * code above a ShareView of share channels. initView fills the card from the model, choosing cover
 * and QR sources in priority order. It then wires the share view, the cancel button and dismissal
 * on outside touches, and logs exposure. Once a remote cover loads, the card is captured into
 * shareContent's image. A later channel tap goes through ShareResultListener, which re-renders the
 * card and hands the bytes back here for saving or per-channel sharing. The with* setters must run
 * before the views are built.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.mobile.common.share.ShareContent;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.PermissionHelper;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.logger.ShareSpmLogger;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.remas.util.ImageUtils;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.ShareView;
import com.beldanex.fans.util.ToastUtil2;
import com.beldanex.fans.util.ToastUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.util.HashMap;
import java.util.Map;

import k8.e_2;

import l8.i_2;

import qrcode.QrCodeGenerator;

import share.FeatureSwitch;

import com.beldanex.fans.foundation.logger.SpmTracker;

/**
 * 个人名片分享
 */
public class IdCardShareDialog extends FansDialog {


    /**
     * Set through withShareModel before the view is built; when it is null, initView stops right
     * after registering the launcher, so no image, listener or logging is set up.
     */
    public ShareModel shareModel;
    /**
     * Receives the captured card bytes and must be set before the cover can finish loading. The
     * cover-load branch in initView and the share consumers both write into it.
     */
    public ShareContent shareContent;
    public Context context;

    /**
     * initView installs ShareResultListener only when this is non-null, which is why that listener
     * can call it without a null check.
     */
    public FeatureSwitch callback;

    public ConstraintLayout cardLayout;
    public ConstraintLayout bottomLayout;
    public FansImageView coverImage;
    public FansImageView qrCodeImage;

    public ShareView shareView;

    /**
     * Keeps the notify flag of the last requestStoragePermission call, because
     * handleStoragePermission receives only the grant result and still needs that flag for
     * saveDialogToAlbum.
     */
    public boolean notifyOnSave;
    /**
     * Holds the card bytes between the QQ branch of ShareImageConsumer and its permission result,
     * whose handler receives only the grant flag.
     */
    public byte[] imageBytes;

    public IdCardShareDialog withShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }


    public IdCardShareDialog withShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fans_share_idcard_layout;
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void afterInitView() {

    }

    @Override
    public void initView(View contentView) {

        if (contentView != null) {
            // The Glide request and the permission-denied toast both use this context.
            context = contentView.getContext();
        }

        setCancelable(true);
        // Stretching the window to match parent in both directions makes the content view cover
        // the whole screen, so the touch listener below also sees taps outside the card.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        cardLayout = contentView.findViewById(R.id.share_id_card_cl);
        bottomLayout = contentView.findViewById(R.id.share_id_card_bottom);

        coverImage = contentView.findViewById(R.id.share_id_card_cover);
        qrCodeImage = contentView.findViewById(R.id.share_id_card_sq_code);

        shareView = contentView.findViewById(R.id.share_id_card_sv);
        // Registered before the shareModel null check so that a launcher exists on every path; its
        // result goes to handleStoragePermission.
        final ActivityResultLauncher<String> launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                this::handleStoragePermission);

        if (shareModel == null) {
            return;
        }

        // Cover source priority is a remote URL (loaded with Glide, with card capture), then
        // coverImageSource, then a resource id; a zero id leaves the cover empty.
        if (!StringUtils.isEmpty(shareModel.coverUrl)) {
            Glide.with(context)
                    .load(shareModel.coverUrl)
                    .addListener(
                            new e_2<Drawable>() {

                                @Override
                                public boolean b(
                                        Drawable resource,
                                        Object model,
                                        i_2<Drawable> target,
                                        DataSource dataSource,
                                        boolean isFirstResource) {

                                    coverImage.setImageDrawable(resource);

                                    // 封面加载完成
                                    bottomLayout.setVisibility(View.VISIBLE);

                                    // The bitmap stored in shareContent here becomes the share
                                    // image until a channel tap re-renders the card.
                                    cardLayout.post(() -> {
                                        Bitmap shareBitmap = ImageUtils.createBitmapFromView(cardLayout);
                                        byte[] cardData = ImageUtils.bitmapToBytes(shareBitmap);
                                        shareContent.setImage(cardData);
                                    });

                                    return false;
                                }

                                @Override
                                public boolean d(
                                        @Nullable GlideException e,
                                        Object model,
                                        i_2<Drawable> target,
                                        boolean isFirstResource) {

                                    // 失效 自动关闭
                                    dismiss();

                                    // 埋点
                                    ShareSpmLogger.logActivityState(shareModel.activityId, shareModel.activityName, shareModel.activityType, shareModel.activityScene, shareModel.shareTitle, shareModel.coverUrl, shareModel.shareUrl,
                                            ShareSpmLogger.ShareActivityState.SHARE_IMAGE_URL_ERROR);


                                    return false;
                                }
                            })
                    .into(coverImage);
        } else if (!StringUtils.isEmpty(shareModel.coverImageSource)) {
            SaveAlbumUtils.loadImage(shareModel.coverImageSource, coverImage);
        } else {
            if (shareModel.coverResId != 0) {
                coverImage.setImageResource(shareModel.coverResId);
            }
        }

        // 生成二维码
        if (!StringUtils.isEmpty(shareModel.qrCodeUrl)) {
            qrCodeImage.setImageUrl(shareModel.qrCodeUrl);
        } else if (!StringUtils.isEmpty(shareModel.qrCodeImageSource)) {
            SaveAlbumUtils.loadImage(shareModel.qrCodeImageSource, qrCodeImage);
        } else {
            // Generation is posted so that it runs after layout; if the view still has no size,
            // the code is skipped and nothing is logged.
            qrCodeImage.post(new Runnable() {
                @Override
                public void run() {
                    // 保证dialog窗口建立后 宽度才有值
                    if (qrCodeImage.getWidth() > 0 && qrCodeImage.getHeight() > 0) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        // 生成二维码
                        Bitmap qrCodeBitmap = QrCodeGenerator.createQrCode(shareModel.shareUrl, qrCodeImage.getWidth(), qrCodeImage.getHeight(), icon);
                        // A null result from the generator is logged as SHARE_QRCODE_ERROR, and
                        // the QR view stays empty.
                        if (qrCodeBitmap != null) {
                            qrCodeImage.setImageBitmap(qrCodeBitmap);
                        } else {
                            ShareSpmLogger.logActivityState(shareModel.activityId, shareModel.activityName, shareModel.activityType, shareModel.activityScene, shareModel.shareTitle, shareModel.coverUrl, shareModel.shareUrl,
                                    ShareSpmLogger.ShareActivityState.SHARE_QRCODE_ERROR);
                        }

                        // The decoded icon is recycled on both outcomes once the generator has
                        // used it.
                        icon.recycle();
                    }
                }
            });
        }

        if (shareView == null) {
            return;
        }
        shareView.hideSaveImage(false);
        if (callback != null) {
            // Channel taps flow to ShareResultListener, which carries this launcher on to the
            // save-to-album path.
            shareView.setShareListener(new ShareResultListener(this, launcher));
        }
        View cancelView = shareView.getCancelTv();
        if (cancelView != null) {
            cancelView.setOnClickListener(this::onCancelClicked);
        }
        // 点击其他区域 进行关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only touches above the cover's on-screen top close the dialog. For example, with
                // the cover at y=400, a tap at y=250 dismisses it and one at y=600 does not.
                // Returning false leaves the event unconsumed.
                if (event != null && coverImage != null && event.getY() < ScreenUtils.getLocationY(coverImage)) {
                    SpmTracker.click(v, "a2811.b35339.c90242.d186938", new HashMap<>());
                    dismiss();
                }
                return false;
            }
        });

        configureShareView();

        // logPageExposure reads shareModel without a check and relies on the early return above.
        logPageExposure();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog的style标识
        setStyle(STYLE_NO_TITLE, R.style.StandardShareDialog);
        new HashMap<String, String>();
        // Page lifecycle is mirrored to SpmTracker under one page id in create, resume and pause;
        // destroy passes only the page object.
        SpmTracker.onPageCreate(pageObject, "a2811.b35339");
    }

    @Override
    public void onResume() {
        super.onResume();
        new HashMap<String, String>();
        SpmTracker.onPageResume(pageObject, "a2811.b35339");
    }

    @Override
    public void onPause() {
        super.onPause();
        new HashMap<String, String>();
        SpmTracker.onPagePause(pageObject, "a2811.b35339");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new HashMap<String, String>();
        SpmTracker.onPageDestroy(pageObject);
    }

    /**
     * Exposes the share view under its own id, then passes share_fromid and share_ext to
     * ShareSpmLogger only when they are non-empty, so the map may be empty.
     */
    public final void logPageExposure() {
        // 曝光埋点
        SpmTracker.expose(shareView, "a2811.b35339.c90243");

        Map<String, String> bizArgs = new HashMap<>();
        if (!StringUtils.isEmpty(shareModel.shareFromId)) {
            bizArgs.put("share_fromid", shareModel.shareFromId);
        }
        if (!StringUtils.isEmpty(shareModel.shareExt)) {
            bizArgs.put("share_ext", shareModel.shareExt);
        }
        ShareSpmLogger.logExposure(this, shareContent, bizArgs);

    }

    /**
     * Gives shareContent to the share view and tags it with the same optional
     * share_fromid/share_ext map as logPageExposure. The idcard jsapi type is set even when
     * shareModel is null.
     */
    public final void configureShareView() {
        shareView.setShareContent(shareContent);
        if (shareModel != null) {
            Map<String, String> bizArgs = new HashMap<>();
            if (!StringUtils.isEmpty(shareModel.shareFromId)) {
                bizArgs.put("share_fromid", shareModel.shareFromId);
            }

            if (!StringUtils.isEmpty(shareModel.shareExt)) {
                bizArgs.put("share_ext", shareModel.shareExt);
            }

            shareView.setSpmMap(bizArgs);
        }
        // 设置jsapi分享类型
        shareView.setJsapiShareType("idcard");
    }

    /**
     * Captures cardLayout as it is now, so a save reflects whatever cover and QR code have loaded;
     * before the views exist it returns without saving.
     */
    public final void saveDialogToAlbum(boolean notify) {
        if (cardLayout == null) {
            return;
        }
        Bitmap bitmap = SaveAlbumUtils.captureView(cardLayout);
        SaveAlbumUtils.saveToAlbum(hostContext, bitmap, Bitmap.CompressFormat.PNG);
        // With notify set and a callback present, the callback receives 8 instead of a toast.
        // Every other case, including the notify=false call from ShareImageConsumer, shows the
        // saved toast.
        if (notify && callback != null) {
            callback.onComplete(8);
        } else {
            ToastUtil2.show(getString(R.string.share_album_saved));
        }

    }

    @SuppressLint("CheckResult")
    public final void requestStoragePermission(final ActivityResultLauncher<String> launcher, boolean notify) {
        // Stored before the request so the launcher path can read it; the PermissionHelper result
        // goes to onSaveAlbumPermission with the same flag.
        notifyOnSave = notify;

        PermissionHelper.requestPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .E(granted -> onSaveAlbumPermission(notify, granted));
    }

    private void onSaveAlbumPermission(boolean notify, Boolean granted) throws Exception {

        // A grant saves the card and logs ALBUM success; a denial only logs RESULT_UNAUTHORIZED,
        // without the toast that handleStoragePermission shows.
        if (granted) {
            saveDialogToAlbum(notify);
            ShareSpmLogger.logShareResult(ShareSpmLogger.ShareResultState.RESULT_SUCCESS, ShareModel.Channel.ALBUM.getValue());
        } else {
            ShareSpmLogger.logShareResult(ShareSpmLogger.ShareResultState.RESULT_UNAUTHORIZED, ShareModel.Channel.ALBUM.getValue());
        }
    }

    /**
     * Handles the result of the launcher registered in initView.
     */
    private void handleStoragePermission(Boolean granted) {
        if (granted) {
            saveDialogToAlbum(notifyOnSave);
        } else {
            ToastUtil2.show(context, context.getString(R.string.no_permission_write_storage));
            ShareSpmLogger.logShareResult(ShareSpmLogger.ShareResultState.RESULT_UNAUTHORIZED, ShareModel.Channel.ALBUM.getValue());
        }
    }

    public IdCardShareDialog withCallback(FeatureSwitch callback) {
        this.callback = callback;
        return this;
    }

    private void onCancelClicked(View v) {

        // 添加点击埋点
        Map<String, String> clickArgs = new HashMap<>();
        // The cancel click uses the same tracking id as the outside-touch dismissal, then logs a
        // cancel result with no channel.
        SpmTracker.click(shareView.getCancelTv(), "a2811.b35339.c90242.d186938", clickArgs);

        ShareSpmLogger.logShareResult(ShareSpmLogger.ShareResultState.RESULT_CANCEL, null);

        dismiss();
    }

}
