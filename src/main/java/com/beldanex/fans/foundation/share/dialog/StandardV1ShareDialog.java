/*
 * A full-screen share dialog that shows a cover image, a QR code, a title and a description, with
 * a share panel and a save-to-album button under them. A caller sets the model, and optionally a
 * listener and share content, through the chained setters before the views are built, because
 * initViews reads them while wiring the UI. Share platforms 8 and 16 first save the rendered card
 * to the album, behind a storage-permission check, and only then report completion. The cancel
 * button, a tap above the card and a failed cover download all close through dismissAnimation,
 * which reports a ShareException to the listener before dismissing. Page create, resume, pause and
 * destroy, plus element exposures and clicks, are reported to SpmManager.
 */
package com.beldanex.fans.foundation.share.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;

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
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds on FansDialog: getLayoutID supplies the layout and initViews wires it, while
 * containerView and context used below come from the parent class.
 */
public class StandardV1ShareDialog extends FansDialog {

  private ShareView shareView;
  private TextView titleTv;
  private TextView descTv;
  private FansImageView largeIv;
  FansImageView qrCodeIv;
  private View shareIv;
  private View saveAlbumView;

  private ShareListener shareListener;
  private ShareContent shareContent;
  /**
   * Must be non-null before initViews runs, because its fields are read there without a null
   * check.
   */
  ShareModel shareModel;

  /**
   * Remembers whether the pending save came from a share platform, so the permission callback can
   * repeat the same kind of save; saveChannel holds that platform, 8 or 16.
   */
  private boolean isWechatDownload = false;
  private int saveChannel = 8;
  private RelativeLayout shareBottomRl;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called in onCreate so the no-title style and theme are in place before the dialog is built.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StandardShareDialog);

    Map<String, String> fullSpmMap = new HashMap<>();
    SpmManager.onPageCreate(containerView,"a2811.b35339");
  }

  @Override
  public void onResume() {
    super.onResume();
    Map<String, String> fullSpmMap = new HashMap<>();
    SpmManager.onPageResume(containerView,"a2811.b35339");
  }

  @Override
  public void onPause() {
    super.onPause();
    Map<String, String> fullSpmMap = new HashMap<>();
    SpmManager.onPagePause(containerView,"a2811.b35339");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Map<String, String> fullSpmMap = new HashMap<>();
    SpmManager.onPageDestroy(containerView);
  }

  @Override
  protected void bindUTData() {}

  @Override
  protected int getLayoutID() {
    return R.layout.fans_share_standard_v1_layout;
  }

  @Override
  protected void bindUIEvent() {}

  private Context mContext;

  @Override
  protected void initViews(View view) {
    // Rounds the share card's corners by 16 dp, converted to pixels for the current screen.
    UIUtil.setViewRoundedCorner(view.findViewById(R.id.share_app_info), DimenUtil.dp2px(getContext(), 16));
    if (view != null) {
      mContext = view.getContext();
    }

    setCancelable(true);
    // 设置dialog高度
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);

    largeIv = view.findViewById(R.id.share_cover);
    qrCodeIv = view.findViewById(R.id.share_sq_code);
    shareView = view.findViewById(R.id.setting_sv);
    saveAlbumView = view.findViewById(R.id.share_save_album);
    shareIv = view.findViewById(R.id.share_app_info);
    titleTv = view.findViewById(R.id.share_app_title);
    descTv = view.findViewById(R.id.share_app_desc);
    shareBottomRl = view.findViewById(R.id.share_bottom_rl);

    //适配全面屏最底部为透明，若height为0，则不适配
    int heightNav = getNavBarHeight();
    if(shareBottomRl != null && heightNav > 0){
      shareBottomRl.setPadding(0,0,0,getNavBarHeight());
    }

    if (shareView != null) {
      // Hides the panel's own save-image entry, since saving is handled by saveAlbumView and the
      // platform 8/16 path.
      shareView.hideSaveImage(true);
      if (shareView.getCancleTv() != null){
        shareView.getCancleTv().setOnClickListener(v -> {
          dismissAnimation(true);
          Map<String, String> fullSpmMap = new HashMap<>();
          SpmManager.click(shareView.getCancleTv(),"a2811.b35339.c90242.d186938", fullSpmMap);
        });
      }
    }

    // Must stay after the findViewById calls, because the animation is attached to shareBottomRl,
    // shareIv and saveAlbumView.
    startAnimation();

    // The cover source is chosen in order: download from imageUrl, then base64EncodedImage, then a
    // non-zero drawable resource id; if none is set, the layout's default image stays.
    if (!StringUtils.isEmpty(shareModel.imageUrl)) {
      ImageDownloadHelper.downloadImage(shareModel.imageUrl, new APDisplayer() {

        @Override
        public void display(View displayView, Drawable drawable, String s) {
          // A null drawable means the cover download failed; the dialog shows an error and closes
          // itself 800 ms later, reporting a non-cancel close (status 1003) to the listener, unless
          // the user has closed it meanwhile.
          if (drawable == null) {
            // 800ms后自动消失
            view.postDelayed(() -> {
              if (!isAdded()) {
                return;
              }
              FansToastUtil.showShortError(getString(R.string.share_retry_error));
              dismissAnimation(false);
            }, 800);
            return;
          }
          largeIv.setImageDrawable(drawable);
        }
      });
    } else if (!StringUtils.isEmpty(shareModel.base64EncodedImage)) {
      SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedImage, largeIv);
    } else if (shareModel.imageDrawable != 0) {
      largeIv.setImageResource(shareModel.imageDrawable);
    }

    // QR source precedence is qrcodeUrl, then base64EncodedQrcode, and otherwise a code generated
    // from shareModel.link.
    if (!StringUtils.isEmpty(shareModel.qrcodeUrl)) {
      qrCodeIv.setImageUrl(shareModel.qrcodeUrl);
    } else if (!StringUtils.isEmpty(shareModel.base64EncodedQrcode)) {
      SaveAlbumUtils.loadBase64Image(shareModel.base64EncodedQrcode, qrCodeIv);
    } else {
      // The background task only posts to the view, so the encoding runs inside the posted
      // Runnable after layout; if the view still has zero width or height, no code is drawn.
      ThreadExecutor.getInstance().submit(() -> {
        qrCodeIv.post(new Runnable() {
          @Override
          public void run() {
            if (qrCodeIv.getWidth() > 0 && qrCodeIv.getHeight() > 0) {
              Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
              // The bitmap matches the view's measured size, so a 240x240 px view yields a 240x240
              // code, with the launcher icon passed in as the logo.
              Bitmap b = CodeUtils.createImage(shareModel.link, qrCodeIv.getWidth(), qrCodeIv.getHeight(), 1, logoBm);
              if (b != null) {
                qrCodeIv.setImageBitmap(b);
              }
              logoBm.recycle();
            }
          }
        });
      });
    }

    titleTv.setText(shareModel.title);
    descTv.setText(shareModel.description);

    // When the permission request returns, a grant repeats the save using the remembered
    // isWechatDownload flag, and a refusal shows a toast.
    ActivityResultLauncher<String> stringActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isSuccess) -> {
      if (isSuccess) {
        saveAlbum(isWechatDownload);
      } else {
        ToastUtil2.showToast(mContext, mContext.getString(R.string.no_permission_write_storage));
      }
    });

    saveAlbumView.setOnClickListener(v -> {
      // Passes false so a manual save ends with the saved toast rather than a listener completion.
      saveImage(stringActivityResultLauncher, false);
    });

    // The wrapper is installed only when a caller listener exists; without one, this dialog gives
    // the share panel no listener.
    if (shareListener != null && shareView != null) {
      shareView.setShareListener(new ShareListener() {
        @Override
        public void onComplete(int sharePlatform) {
          // 8 and 16 mean the image has to be saved to the album first
          if (sharePlatform == 8 || sharePlatform == 16) {
            saveChannel = sharePlatform;
            saveImage(stringActivityResultLauncher, true);
          } else {
            shareListener.onComplete(sharePlatform);
          }
        }

        @Override
        public void onException(int sharePlatform, ShareException exception) {
          shareListener.onException(sharePlatform, exception);
        }
      });
    }

    if (shareContent != null && shareView != null) {
      shareView.setShareContent(shareContent);
    }

    // Tracking parameters are added only when they are non-empty; exposeEventTrack builds the same
    // two keys for its exposures.
    if (shareModel != null && shareView != null) {
      Map<String, String> spmMap = new HashMap<>();
      if (!StringUtils.isEmpty(shareModel.fromId)) {
        spmMap.put("share_fromid", shareModel.fromId);
      }
      if (!StringUtils.isEmpty(shareModel.shareExt)) {
        spmMap.put("share_ext", shareModel.shareExt);
      }

      shareView.setSpmMap(spmMap);
    }

    shareView.setJsapiShareType("standard_v2");

    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Any touch whose y lies above the card's top closes as a cancel. For example, with the
        // card at y=400, a tap at y=250 closes the dialog. Returning false lets the event
        // continue.
        if(event != null && shareIv != null && event.getY() < ScreenUtils.getViewY(shareIv)){
          dismissAnimation(true);
        }
        return false;
      }
    });

    //曝光埋点
    exposeEventTrack();
  }

  /**
   * 获取虚拟按键的高度
   */
  public int getNavBarHeight() {
    // Returns 0 when called before initViews has set mContext.
    if(mContext == null){
      return 0;
    }
    Resources res = mContext.getResources();
    int hnav = 0;
    int resourceId = 0;

    // Looks the dimension up by name in the system "android" package; an id of 0 means it is
    // absent and the height stays 0.
    resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId != 0) {
      hnav = res.getDimensionPixelSize(resourceId);
    }
    return hnav;
  }


  private void startAnimation(){
    // The bottom panel slides in over 800 ms while the card, the album button and the container
    // fade from 0 to 1 over 900 ms, all three sharing one AlphaAnimation instance.
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.share_view_enter);
    animation.setDuration(800);
    shareBottomRl.setAnimation(animation);
    AlphaAnimation alphaAnimation0 = new AlphaAnimation(0, 1);
    alphaAnimation0.setDuration(900);
    shareIv.setAnimation(alphaAnimation0);
    saveAlbumView.setAnimation(alphaAnimation0);
    containerView.setAnimation(alphaAnimation0);
  }

  public void dismissAnimation(boolean isCancle) {
    // The listener on this 600 ms exit animation does the reporting and the dismiss, so the dialog
    // closes only once the slide-out ends.
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.share_view_exit);
    animation.setDuration(600);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if(shareListener != null){
          ShareException shareException = new ShareException();
          // Status 1001 marks a user cancel, from the cancel button or a tap above the card, and
          // 1003 marks the automatic close; the platform is always reported as -1.
          shareException.setStatusCode(isCancle?1001:1003);
          shareListener.onException(-1,shareException);
        }
        dismiss();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    shareBottomRl.startAnimation(animation);

    // The 580 ms fade ends before the 600 ms slide. Setting alpha to 0 at its end keeps the views
    // hidden until dismiss runs.
    AlphaAnimation alphaAnimation0 = new AlphaAnimation(1, 0);
    alphaAnimation0.setDuration(580);
    alphaAnimation0.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if(shareIv != null){
          shareIv.setAlpha(0);
        }
        if(saveAlbumView != null){
          saveAlbumView.setAlpha(0);
        }
        if(containerView != null){
          containerView.setAlpha(0);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    shareIv.setAnimation(alphaAnimation0);
    saveAlbumView.setAnimation(alphaAnimation0);

    containerView.setAnimation(alphaAnimation0);

  }

  private void saveImage(ActivityResultLauncher launcher, boolean isWechatDownload) {
    // Stored in a field because the permission launcher's callback only receives the grant result.
    this.isWechatDownload = isWechatDownload;
    // A grant saves at once, a denial requests the permission through the launcher, and an app-op
    // denial opens a dialog pointing to app settings; any other result does nothing.
    int permission = PermissionChecker.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
    if (permission == PermissionChecker.PERMISSION_GRANTED) {
      saveAlbum(isWechatDownload);
    } else if (permission == PermissionChecker.PERMISSION_DENIED) {
      FansPermissionUtil.toLaunchPermission(ActivityUtils.getActivityByContext(mContext), launcher);
    } else if (permission == PermissionChecker.PERMISSION_DENIED_APP_OP) {
      String permissionContent = String.format(mContext.getString(R.string.permission_read_storage), mContext.getString(R.string.app_name));
      FansPermissionUtil.showToAppSettingDialog(ActivityUtils.getActivityByContext(mContext), mContext.getString(R.string.permission_notice), permissionContent);
    }
  }

  private void saveAlbum(boolean isWechatDownload) {
    if (shareIv == null) {
      return;
    }

    // Captures the card as currently rendered, including cover, QR code and texts, and saves it as
    // a PNG.
    Bitmap bitmap = SaveAlbumUtils.view2Bitmap(shareIv);

    SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG);

    if (isWechatDownload && shareListener != null) {
      // When the save was triggered by platform 8 or 16, it reports completion on that platform
      // instead of showing the saved toast.
      shareListener.onComplete(saveChannel);
    } else {
      FansToastUtil.showShortOk(getString(R.string.share_album_saved));
    }
  }

  /**
   * Each setter returns this for chaining. The listener and share content are handed to the share
   * panel inside initViews, so values set later don't reach it.
   */
  public StandardV1ShareDialog setShareListener(ShareListener shareListener) {
    this.shareListener = shareListener;
    return this;
  }

  public StandardV1ShareDialog setShareContent(ShareContent shareContent) {
    this.shareContent = shareContent;
    return this;
  }

  public StandardV1ShareDialog setShareModel(ShareModel shareModel) {
    this.shareModel = shareModel;
    return this;
  }

  /**
   * 曝光埋点
   */
  private void exposeEventTrack(){
    // Reports exposures for the card and the share panel, then for each tracked element with the
    // model's fromId and shareExt parameters.
    SpmManager.expose(shareIv,"a2811.b35339.c90242");
    SpmManager.expose(shareView,"a2811.b35339.c90243");

    Map<String, String> spmMap = new HashMap<>();
    if (!StringUtils.isEmpty(shareModel.fromId)){
      spmMap.put("share_fromid",shareModel.fromId);
    }
    if (!StringUtils.isEmpty(shareModel.shareExt)){
      spmMap.put("share_ext",shareModel.shareExt);
    }
    SpmManager.expose(this,"a2811.b35339.c90242.d186937",spmMap);
    //cancleView
    SpmManager.expose(this,"a2811.b35339.c90242.d186938",spmMap);
    SpmManager.expose(this,"a2811.b35339.c90242.d186943",spmMap);

    SpmManager.expose(this,"a2811.b35339.c90243.d186939",spmMap);
    SpmManager.expose(this,"a2811.b35339.c90243.d186940",spmMap);
    SpmManager.expose(this,"a2811.b35339.c90243.d186941",spmMap);
    SpmManager.expose(this,"a2811.b35339.c90243.d186942",spmMap);
  }
}
