/*
 * Builds a full-screen dialog that shows a user's homepage as a share card (cover, avatar,
 * certification, counts, QR code, title and description) above a panel of share channels. The card
 * is filled from a ShareModel passed in through the chaining setters before the views are built.
 * initViews binds and sizes the views, fills the card, and wires the share panel, the save button
 * and a tap-above-card dismiss. Saving runs saveImage for the storage-permission check, then
 * saveAlbum to write the card as a PNG. Positions 8 and 16 save first and report to the caller's
 * ShareListener afterwards, and dismissAnimation reports closing to that listener on position -1.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ActivityUtils;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.biz.zxing.CodeUtils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.foundation.share.ShareListener;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.ShareView;
import com.beldanex.fans.uiwidget.shape.ShapeOfView;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人主页分享
 */
public class HomepageShareDialog extends FansDialog {

    /**
     * The card view (share_app_info). It is what saveAlbum renders into the album image, and its
     * on-screen Y is the boundary the root touch listener uses for tap-to-dismiss.
     */
    private View shareIv;
    private ShareContent shareContent;
    /**
     * The caller's listener. Share results reach it through the wrapper set on shareView, through
     * saveAlbum for positions 8 and 16, and through dismissAnimation on close.
     */
    private ShareListener shareListener;
    private RelativeLayout shareBottomRl;
    /**
     * Read directly by initViews without a null check, so setShareModel must be called before the
     * dialog's views are created.
     */
    private ShareModel shareModel;
    /**
     * Taken from the root view in initViews. Until then getNavBarHeight returns 0, and saveImage
     * needs it to be set.
     */
    private Context mContext;

    /**
     * "1" maps to personal and "2" to enterprise. Any other value, including null (equals is
     * called on the literal), maps to NO_CERTIFICATION.
     */
    public static CertificationType getCertificationType(String cert) {
        if ("1".equals(cert)) {
            return CertificationType.PERSONAL_CERTIFICATION;
        } else if ("2".equals(cert)) {
            return CertificationType.ENTERPRISE_CERTIFICATION;
        }
        return CertificationType.NO_CERTIFICATION;
    }

    public enum CertificationType {
        NO_CERTIFICATION,
        PERSONAL_CERTIFICATION,
        ENTERPRISE_CERTIFICATION,
    }

    private View homepageContainer;
    private FansImageView backgroundIv;
    private RelativeLayout avatarRl;
    private ShapeOfView avatarSov;
    private FansImageView avatarIv;
    private FansImageView certificationIconIv;
    private TextView nicknameTv;
    private TextView certificationNameTv;
    private TextView productionTv;
    private TextView productionNumberTv;
    private TextView fansTv;
    private TextView fansNumberTv;
    private FansImageView qrCodeIv;
    private ShareView shareView;
    private View saveAlbumView;

    private TextView titleTv;
    private TextView descTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style when it builds its dialog, so it is set here in
        // onCreate, ahead of that step.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StandardShareDialog);
        Map<String, String> map = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> map = new HashMap<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        Map<String, String> map = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Map<String, String> map = new HashMap<>();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_share_homepage_layout;
    }

    @Override
    protected void initViews(View rootView) {
        // Rounds the card corners by 16dp. The same view is the one saved to the album, so the
        // saved image keeps that shape.
        UIUtil.setViewRoundedCorner(rootView.findViewById(R.id.share_app_info), DimenUtil.dp2px(getContext(), 16));

        if (rootView != null) {
            mContext = rootView.getContext();
        }
        setCancelable(true);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-screen window size lets the root view receive taps anywhere above the card, which
        // the touch listener below depends on.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        homepageContainer = rootView.findViewById(R.id.share_cover_container);
        backgroundIv = rootView.findViewById(R.id.share_cover);
        avatarRl = rootView.findViewById(R.id.share_homepage_avatar_rl);
        avatarSov = rootView.findViewById(R.id.share_homepage_avatar_sov);
        avatarIv = rootView.findViewById(R.id.share_homepage_avatar_iv);
        certificationIconIv = rootView.findViewById(R.id.homepage_certification_icon);
        nicknameTv = rootView.findViewById(R.id.homepage_nickname);
        certificationNameTv = rootView.findViewById(R.id.homepage_certification_name);
        productionTv = rootView.findViewById(R.id.homepage_production);
        productionNumberTv = rootView.findViewById(R.id.homepage_production_number);
        fansTv = rootView.findViewById(R.id.homepage_fans);
        fansNumberTv = rootView.findViewById(R.id.homepage_fans_number);
        qrCodeIv = rootView.findViewById(R.id.share_sq_code);
        shareView = rootView.findViewById(R.id.setting_sv);
        saveAlbumView = rootView.findViewById(R.id.share_save_album);
        titleTv = rootView.findViewById(R.id.share_title);
        descTv = rootView.findViewById(R.id.share_subtitle);
        shareIv = rootView.findViewById(R.id.share_app_info);
        shareBottomRl = rootView.findViewById(R.id.share_bottom_rl);

        // The square card side is the smaller of screen height minus 360dp and screen width minus
        // 80dp. Example: on a 2400x1080 screen where dp2px(360) is 1080 and dp2px(80) is 240,
        // height gives 1320 and width gives 840, so w is 840.
        int w = Math.min(ScreenUtils.getScreenHeight(getActivity()) - DensityUtils.dp2px(360), ScreenUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(80));
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(w, w);
        homepageContainer.setLayoutParams(layoutParams);

        // The QR code is a fifth of the card side, but no smaller than 68dp. With w = 840 and
        // dp2px(68) = 204, 840/5 = 168 loses to 204.
        int qrcodeSize = Math.max(w / 5, DensityUtils.dp2px(68));
        qrCodeIv.setLayoutParams(new FrameLayout.LayoutParams(qrcodeSize, qrcodeSize));

        int navigationBarHeight = getNavBarHeight();
        // Pads the bottom panel by the system navigation bar height so its buttons stay above the
        // bar. With no bar resource the height is 0 and no padding is applied.
        if (shareBottomRl != null && navigationBarHeight > 0) {
            shareBottomRl.setPadding(0, 0, 0, getNavBarHeight());
        }

        if (shareView != null) {
            shareView.hideSaveImage(true);

            if (shareView.getCancleTv() != null) {
                // Cancel closes through dismissAnimation with isCancle true, so the listener gets
                // status code 1001.
                shareView.getCancleTv().setOnClickListener(v -> {
                    dismissAnimation(true);
                    Map<String, String> utMap = new HashMap<>();
                });
            }
        }
        startAnimation();
        backgroundIv.setImageUrl(shareModel.imageUrl);
        avatarIv.setImageUrl(shareModel.avatarUrl);

        // The "nft" avatar type gets its own background and a hexagon mask. Every other value,
        // null included, gets the circular mask.
        if (StringUtils.equals("nft", shareModel.avatarType)) {
            avatarRl.setBackgroundResource(R.drawable.fans_avatar_nft_bg);
            avatarSov.setDrawable(R.drawable.fans_avatar_hexagon);
        } else {
            avatarSov.setDrawable(R.drawable.fans_avatar_cir);
        }

        CertificationType certificationType = getCertificationType(shareModel.certificationType);
        // Only the two certified types show an icon. NO_CERTIFICATION hides the icon view
        // entirely.
        switch (certificationType) {
            case PERSONAL_CERTIFICATION:
                certificationIconIv.setImageResource(R.drawable.homepage_personal_certification_icon);
                break;
            case ENTERPRISE_CERTIFICATION:
                certificationIconIv.setImageResource(R.drawable.homepage_enterprise_certification_icon);
                break;
            default:
                certificationIconIv.setVisibility(View.GONE);
                break;
        }

        nicknameTv.setText(shareModel.nickname);

        if (TextUtils.isEmpty(shareModel.certificationName)) {
            certificationNameTv.setVisibility(View.GONE);
            //若无认证名，调整上方信息（用户名）之间距离
            ViewGroup.LayoutParams layoutParams1 = certificationNameTv.getLayoutParams();
            // The margin is zeroed only when the layout params support margins, so a gone view
            // leaves no gap under the nickname.
            if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams1).topMargin = 0;
                certificationNameTv.setLayoutParams(layoutParams1);
            }
        } else {
            certificationNameTv.setText(shareModel.certificationName);

            // The certification name keeps its default background under NO_CERTIFICATION, since
            // neither case matches.
            switch (certificationType) {
                case PERSONAL_CERTIFICATION:
                    certificationNameTv.setBackgroundResource(R.drawable.fans_homepage_personal_cert_background);
                    break;
                case ENTERPRISE_CERTIFICATION:
                    certificationNameTv.setBackgroundResource(R.drawable.fans_homepage_enterprise_cert_background);
                    break;
            }
        }

        // The production count is hidden for non-producers, for an empty amount, and for the
        // literal "0".
        if (!shareModel.isProducer || TextUtils.isEmpty(shareModel.productAmount) || "0".equals(shareModel.productAmount)) {
            productionTv.setVisibility(View.GONE);
            productionNumberTv.setVisibility(View.GONE);
            //若无作品数，调整下方信息（粉丝数）之间的距离
            ViewGroup.LayoutParams layoutParams1 = fansNumberTv.getLayoutParams();
            // With the production pair gone, the fans count's left margin is dropped so it moves
            // to the start of the row.
            if (layoutParams1 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams1).leftMargin = 0;
                fansNumberTv.setLayoutParams(layoutParams1);
            }
        } else {
            productionNumberTv.setText(shareModel.productAmount);
        }
        fansNumberTv.setText(shareModel.fansNumber);
        // QR source priority is qrcodeUrl, then base64EncodedQrcode, and only then a code
        // generated locally from shareModel.link.
        if(!StringUtils.isEmpty(shareModel.qrcodeUrl)) {
            qrCodeIv.setImageUrl(shareModel.qrcodeUrl);
        } else if(!StringUtils.isEmpty(shareModel.base64EncodedQrcode)) {
            SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedQrcode, qrCodeIv);
        } else {
            // Generation waits for a post so the view has been laid out with the qrcodeSize set
            // above. If the width or height is still 0, nothing is drawn.
            qrCodeIv.post(new Runnable() {
                @Override
                public void run() {
                    if(qrCodeIv.getWidth()>0&&qrCodeIv.getHeight()>0) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        Bitmap qrcodeRender = CodeUtils.createImage(shareModel.link, qrCodeIv.getWidth(), qrCodeIv.getHeight(), 0, icon);
                        if(qrcodeRender!=null) {
                            qrCodeIv.setImageBitmap(qrcodeRender);
                        }
                        // The launcher icon bitmap is only needed while the QR image is rendered,
                        // so it is recycled right after.
                        icon.recycle();
                    }
                }});
        }
        // 分享标题
        titleTv.setText(shareModel.title);
        // Both text lines are capped 30dp narrower than the card. With w = 840 and dp2px(30) = 90,
        // the cap is 750px.
        titleTv.setMaxWidth(w - DensityUtils.dp2px(30));
        // 分享描述
        descTv.setText(shareModel.description);
        descTv.setMaxWidth(w - DensityUtils.dp2px(30));

        // The result callback reads isWechatDownload when the user answers, not when the launcher
        // is registered. saveImage therefore sets that field before any permission request starts.
        final ActivityResultLauncher<String> stringActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        saveAlbum(isWechatDownload);
                    } else {
                        ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
                    }
                });
        // The save button calls saveImage with false, so a successful save shows a toast instead
        // of notifying the listener.
        saveAlbumView.setOnClickListener(v -> {
            saveImage(stringActivityResultLauncher, false);
        });
        // The caller's listener is wrapped, not passed straight through. This lets positions 8 and
        // 16 be diverted into the save flow, while every other completion and all exceptions go to
        // the caller unchanged.
        if (shareListener != null && shareView != null) {
            shareView.setShareListener(new ShareListener() {
                @Override
                public void onComplete(int position) {
                    // 渠道 8 和 16 先保存图片到相册
                    if (position == 8 || position == 16) {
                        // Remembers which of the two positions started the save, so saveAlbum can
                        // report that same position once the image is written.
                        saveChannel = position;
                        saveImage(stringActivityResultLauncher, true);
                    } else {
                        shareListener.onComplete(position);
                    }
                }

                @Override
                public void onException(int position, ShareException code) {
                    shareListener.onException(position, code);
                }
            });
        }

        if (shareContent != null && shareView != null) {
            shareView.setShareContent(shareContent);
        }
        if(shareModel != null && shareView != null) {
            Map<String, String> utMap = new HashMap<>();
            if (!StringUtils.isEmpty(shareModel.fromId)) {
                utMap.put("share_fromid", shareModel.fromId);
            }
            if (!StringUtils.isEmpty(shareModel.shareExt)) {
                utMap.put("share_ext", shareModel.shareExt);
            }
        }
        shareView.setJsapiShareType("standard_v2");
        // Returning false leaves the touch unconsumed. Any touch whose Y lies above the card's Y
        // from ScreenUtils.getViewY starts the dismiss animation.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event != null && shareIv != null){
                    if(event.getY() < ScreenUtils.getViewY(shareIv)){
                        // 点击分享卡片上方区域，关闭分享面板
                        dismissAnimation(true);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void bindUTData() {
    }

    @Override
    protected void bindUIEvent() {
    }

    /**
     * Looks up the platform's "navigation_bar_height" dimension by name. Returns 0 when there is
     * no context yet or the resource id is 0.
     */
    public int getNavBarHeight() {
        if(mContext == null) {
            return 0;
        }
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }
    /**
     * The bottom panel slides in over 800ms while the card, the save button and the inherited
     * containerView share one 900ms fade from 0 to full opacity.
     */
    private void startAnimation() {
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.share_view_enter);
        animation.setDuration(800);
        shareBottomRl.setAnimation(animation);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(900);
        shareIv.setAnimation(alphaAnimation);
        saveAlbumView.setAnimation(alphaAnimation);
        containerView.setAnimation(alphaAnimation);
    }

    /**
     * The dialog is closed only when the 600ms panel exit ends. At that point a listener gets
     * onException on position -1, with status 1001 when isCancle is true and 1003 otherwise.
     */
    public void dismissAnimation( final boolean isCancle) {
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.share_view_exit);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(shareListener != null) {
                    ShareException shareException = new ShareException();
                    shareException.setStatusCode(isCancle ? 1001 : 1003);
                    shareListener.onException(-1, shareException);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareBottomRl.startAnimation(animation);

        // The fade takes 580ms, so it ends before the 600ms exit that dismisses the dialog.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(580);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not keep its final state. Setting alpha to 0 at the end
                // stops the faded views from flashing back to full opacity in the 20ms before
                // dismissal.
                if(shareIv != null){
                    shareIv.setAlpha(0);
                }
                if(saveAlbumView != null){
                    saveAlbumView.setAlpha(0);
                }
                if(containerView != null) {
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
     * Carries the flag from saveImage across the asynchronous permission request to the launcher
     * callback.
     */
    private boolean isWechatDownload;
    /**
     * Defaults to 8 and is overwritten with 8 or 16 by the share wrapper before a
     * channel-triggered save.
     */
    private int saveChannel = 8;
    /**
     * Dispatches on the PermissionChecker state. If granted, it saves immediately; if denied, it
     * asks for the permission through the launcher, which then saves or shows a toast; if denied
     * by app-op, it shows a dialog that sends the user to app settings. Any other state does
     * nothing.
     */
    private void saveImage(ActivityResultLauncher<String> stringActivityResultLauncher, boolean flag) {
        isWechatDownload = flag;

        int permissionState = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState == PackageManager.PERMISSION_GRANTED){
            saveAlbum(isWechatDownload);
        }else if (permissionState == PermissionChecker.PERMISSION_DENIED){
            //申请权限
            FansPermissionUtil.toLaunchPermission( ActivityUtils.getActivityByContext(mContext), stringActivityResultLauncher);
        }else if (permissionState == PermissionChecker.PERMISSION_DENIED_APP_OP){
            // 手动去打开
            String missingPermissionInfo = String.format(mContext.getString(R.string.permission_read_storage), mContext.getString(R.string.app_name));
            FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), mContext.getString(R.string.permission_notice), missingPermissionInfo);
        }
    }

    /**
     * Returns early if the card view was never bound. Otherwise it renders the card view to a
     * bitmap and saves it as PNG.
     */
    private void saveAlbum(boolean isWechatDownload) {
        if(shareIv == null) {
            return;
        }
        Bitmap bitmap = SaveAlbumUtils.view2Bitmap(shareIv);
        SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG);
        // For the channel path, completion is reported to the caller with the position that began
        // the save. A plain save, or one with no listener, only shows the saved toast.
        if(isWechatDownload && shareListener != null){
            shareListener.onComplete(saveChannel);
        }else{
            FansToastUtil.showShortOk(getString(R.string.share_album_saved));
        }
    }

    /**
     * Returns this so the setters can be chained. The listener should be set before initViews,
     * since the share wrapper is only installed when it is non-null then.
     */
    public HomepageShareDialog setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    /**
     * Applied to shareView in initViews only if already set by then.
     */
    public HomepageShareDialog setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public HomepageShareDialog setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
        return this;
    }

    /**
     * 分享面板 埋点
     * **/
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
