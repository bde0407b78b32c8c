/*
 * Drives a camera QR-code scanner screen: initView binds the layout and builds an MPScanner
 * limited to QR codes, onResume opens the camera, onPause closes it and onDestroy releases it.
 * Decoded text, whether from the live camera or from a gallery image picked after a storage
 * permission check, goes through onScanSuccess. That method hands the text to ScanHelper.skip for
 * routing, returns it to the host activity and finishes it. A second bottom tab switches to a
 * photo mode in which CodeScanManager takes periodic snapshots and camera results are ignored. The
 * isTakePhoto, isScanning and isPaused flags carry this shared state between the lifecycle methods
 * and the scanner callbacks.
 */
package com.beldanex.fans.biz.codescan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alipay.android.phone.scancode.export.adapter.MPRecognizeType;
import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;
import com.alipay.android.phone.scancode.export.adapter.MPScanner;
import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.permission.FansPermissionCallback;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.codescan.contract.CodeScanContract;
import com.beldanex.fans.biz.codescan.presenter.CodeScanPresenter;
import com.beldanex.fans.biz.scan.Utils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.uiwidget.scan.APTextureView;
import com.beldanex.fans.uiwidget.codescan.ScanView;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.beldanex.fans.util.ToastUtil2;

import java.util.Map;

/**
 * Serves as its own contract view, since getBaseView returns this.
 */
public class CodeScanFragment extends BaseMvpFragment<CodeScanContract.View, CodeScanContract.Presenter>
    implements CodeScanContract.View {

  private static final String TAG = "CodeScanFragment";
  /**
   * Extra key under which setActvityResult puts the decoded text in the result intent.
   */
  public static final String INTENT_KEY_SCAN_RESULT = "scanResult";

  private APTextureView textureView;
  private ScanView scanView;
  private MPScanner mpScanner;
  private View galleryButton, torchButton, backButton;
  /**
   * Computed once, on the first onStart callback, and reused on every later restart.
   */
  private Rect scanRect;

  private TextView scanTV, arTV;

  /**
   * isScanning records whether the camera is open, so onPause only stops a running scan. isPaused
   * stops the scanner's onStart callback from touching views after a pause. isTakePhoto is set by
   * the photo tab and makes onScanSuccess drop results.
   */
  private boolean isScanning, isPaused, isTakePhoto;

  @Override
  public String getPageSpmId() {
    return "a2811.b35292";
  }

  @Override
  public void onViewInflated(View view, Bundle savedInstanceState) {
    initView();
  }

  @Override
  public CodeScanContract.Presenter onCreatePresenter() {
    return new CodeScanPresenter();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_code_scan;
  }

  /**
   * Also receives decoded gallery images. In photo mode the result is dropped and the camera keeps
   * running. Otherwise a non-null result is routed by ScanHelper.skip and returned to the host.
   */
  @Override
  public void onScanSuccess(MPScanResult result) {
    if (isTakePhoto) {
      return;
    }
    if (result != null) {
      String value = result.getText();
      ScanHelper.getInstance().skip(getContext(), value);
      setActvityResult(value);
    }
    // Runs for a null result as well, so the camera is closed whether or not text arrived.
    stopScan();
  }

  /**
   * The result code is 1008, not Activity.RESULT_OK, so a caller must check for that code to read
   * INTENT_KEY_SCAN_RESULT.
   */
  private void setActvityResult(String value) {
    Intent intent = new Intent();
    intent.putExtra(CodeScanFragment.INTENT_KEY_SCAN_RESULT, value);
    getActivity().setResult(1008, intent);
    getActivity().finish();
  }

  public String encrypt(Context context, String content) {
    String encrypt = "";
    try {
      SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
      if (securityGuardManager != null) {
        IStaticDataEncryptComponent staticDataEncryptComp =
            securityGuardManager.getStaticDataEncryptComp();
        if (staticDataEncryptComp != null) {
          String key = "mykey";
          int sign = 3;
          encrypt = staticDataEncryptComp.staticSafeEncrypt(sign, key, content, "");
        }
      }
    } catch (SecException e) {
      e.printStackTrace();
    }
    return encrypt;
  }

  /**
   * Shown both for scanner errors and for gallery images in which no code was found; scanning is
   * not restarted here.
   */
  @Override
  public void onScanFail() {
    FansSingleBtnDialog fansSingleBtnDialog = (FansSingleBtnDialog) new FansDialog.FansDialogBuilder<>(FansSingleBtnDialog.class, getActivity())
            .setPageName("onScanFail").setTag("onScanFail").build();
    fansSingleBtnDialog.show();
  }

  /**
   * Left empty, so the showLoading and hideLoading calls around gallery decoding have no visible
   * effect.
   */
  @Override
  public void showLoading() {

  }

  @Override
  public void hideLoading() {

  }

  /**
   * Must run before startScan, which dereferences the mpScanner created by initMPScanner at the
   * end of this method.
   */
  protected void initView() {
    textureView = mContentView.findViewById(R.id.surface_view);
    scanView = mContentView.findViewById(R.id.scan_view);
    scanTV = mContentView.findViewById(R.id.code_scan_scan_tv);
    arTV = mContentView.findViewById(R.id.code_scan_ar_tv);
    // Tab 0 is live QR scanning and tab 1 is photo mode; bottomSelect switches between them.
    scanTV.setOnClickListener(v -> bottomSelect(0));
    arTV.setOnClickListener(v -> bottomSelect(1));
    galleryButton = mContentView.findViewById(R.id.gallery);
    galleryButton.setOnClickListener(
        v -> {
          openGallery();
          SpmManager.click(galleryButton, "a2811.b35292.c90164.d186765");
        });
    torchButton = mContentView.findViewById(R.id.torch);
    torchButton.setOnClickListener(
        v -> {
          openTorch();
          SpmManager.click(torchButton, "a2811.b35292.c90164.d186764");
        });
    backButton = mContentView.findViewById(R.id.back);
    backButton.setOnClickListener(v -> getActivity().onBackPressed());
    initMPScanner();
    SpmManager.expose(mContentView, "a2811.b35292.c90164");
  }

  /**
   * onConfiguration attaches the texture view as the preview, onStart lays out the scan region,
   * onSuccess beeps before reporting, and onError shows the error text before the fail dialog.
   */
  private void initMPScanner() {
    mpScanner = new MPScanner(getActivity());
    mpScanner.setRecognizeType(MPRecognizeType.QR_CODE);
    mpScanner.setMPScanListener(
        new MPScanListener() {
          @Override
          public void onConfiguration() {
            mpScanner.setDisplayView(textureView);
          }

          @Override
          public void onStart() {
            // Skipped once the fragment has paused or the activity is finishing. The view work is
            // posted to the UI thread because views may only be changed there.
            if (!isPaused && !getActivity().isFinishing()) {
              getActivity()
                  .runOnUiThread(
                      () -> {
                        initScanRect();
                        scanView.onStartScan();
                      });
            }
          }

          @Override
          public void onSuccess(MPScanResult result) {
            mpScanner.beep();
            onScanSuccess(result);
          }

          @Override
          public void onError(MPScanError error) {
            ToastUtil2.showToast(getActivity(), error.toString());
            onScanFail();
          }
        });
    mpScanner.setMPImageGrayListener(
        new MPImageGrayListener() {
          @Override
          public void onGetImageGray(int gray) {
            // brightness feedback is not used
          }
        });
  }

  /**
   * On grant the picker opens at once. When the permission is denied for good, a dialog points the
   * user to the app settings.
   */
  private void openGallery() {
    FansPermissionUtil.checkPermission(
        mActivityPermissionLauncher,
        getActivity(),
        Manifest.permission.READ_EXTERNAL_STORAGE,
        274,
        new FansPermissionCallback() {
          @Override
          public void permissionGranted() {
            pickImageFromGallery();
          }

          @Override
          public void permissionDeniedForever() {
            // The permission text is a format string that takes the app name.
            String permissionReadStorage = getActivity().getString(R.string.permission_read_storage);
            String format = String.format(permissionReadStorage, getActivity().getString(R.string.app_name));
            FansPermissionUtil.showToAppSettingDialog(
                getActivity(), getActivity().getString(R.string.permission_notice), format);
          }
        });
  }

  /**
   * onActivityResult decodes a RESULT_OK pick through scanFromUri.
   */
  private void pickImageFromGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    mActivityLauncher.launch(intent);
  }

  /**
   * Without camera permission the torch cannot be driven, so a dialog offers the app settings
   * page; no permission request is made here.
   */
  private void openTorch() {
    boolean cameraPermission = FansPermissionUtil.checkCameraPermission(getActivity());
    if (cameraPermission) {
      switchTorch();
    } else {
      FansConfirmDialog fansConfirmDia =
          (FansConfirmDialog)
              new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, getActivity())
                  .setPageName("CodeScanFragment")
                  .setTag("CodeScanFragment")
                  .build();
      fansConfirmDia
          .setTitle(R.string.setting_per_sec_dialog_title)
          .setDes(R.string.camera_permission_dialog_des)
          .setCancelText(R.string.know)
          .setConfirmText(R.string.go_setting)
          .setCancelClick(v1 -> fansConfirmDia.dismiss())
          .setConfirmClick(
              v1 -> {
                PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                fansConfirmDia.dismiss();
              })
          .show();
    }
  }

  /**
   * The button's selected state follows the state returned by the scanner, not a local toggle.
   */
  private void switchTorch() {
    boolean isOpen = mpScanner.switchTorch();
    torchButton.setSelected(isOpen);
  }

  private void hideStatusBar() {
    View decorView = getActivity().getWindow().getDecorView();
    // ORs the fullscreen flag into the current flags, so other system UI flags are kept.
    int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN;
    decorView.setSystemUiVisibility(flags);
  }

  /**
   * isPaused is set before the camera closes, so a late onStart callback leaves the views alone.
   */
  @Override
  public void onPause() {
    super.onPause();
    isPaused = true;
    if (isScanning) {
      stopScan();
    }
  }

  /**
   * Reopens the camera on every resume; initScanRect then reuses the cached scanRect.
   */
  @Override
  public void onResume() {
    super.onResume();
    hideStatusBar();
    isPaused = false;
    startScan();
  }

  /**
   * Also cancels any snapshot timer, which lives in the process-wide CodeScanManager and would
   * keep firing after the fragment is gone.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    mpScanner.release();
    CodeScanManager.INSTANCE.destoryTimer();
  }

  /**
   * Decodes the URI to a bitmap on the calling thread, scans it on a background thread named
   * scan-from-uri, and posts the result back to the UI thread. The activity is captured before the
   * thread starts. A null bitmap only clears the loading state.
   */
  private void scanFromUri(Uri uri) {
    Bitmap bitmap = Utils.uri2Bitmap(getActivity(), uri);
    if (bitmap != null) {
      Activity activity = getActivity();
      new Thread(
              () -> {
                MPScanResult result = mpScanner.scanFromBitmap(bitmap);
                mpScanner.beep();
                activity.runOnUiThread(
                    () -> {
                      hideLoading();
                      if (result != null) {
                        onScanSuccess(result);
                      } else {
                        onScanFail();
                      }
                    });
              },
              "scan-from-uri")
          .start();
    } else {
      hideLoading();
    }
  }

  /**
   * Opens the camera only when the permission check returns true; if camera permission is granted
   * later, onPermissionResult calls this method again. A failure to open is logged and leaves
   * isScanning false, so onPause will not try to stop the camera.
   */
  private void startScan() {
    boolean cameraPermissionRequest =
        FansPermissionUtil.checkCameraPermissionRequest(
            mActivityPermissionLauncher, getActivity());
    if (cameraPermissionRequest) {
      try {
        mpScanner.openCameraAndStartScan();
        isScanning = true;
      } catch (Exception e) {
        isScanning = false;
        LoggerFactory.getTraceLogger()
            .error(TAG, "startScan: Exception " + e.getMessage());
      }
    }
  }

  /**
   * The snapshot timer is cancelled only in photo mode, because only bottomSelect(1) starts it.
   */
  private void stopScan() {
    mpScanner.closeCameraAndStopScan();
    scanView.onStopScan();
    isScanning = false;
    if (isTakePhoto) {
      CodeScanManager.INSTANCE.destoryTimer();
    }
  }

  /**
   * Gets the rectangle from the camera and the texture view size. When the scan view reports a
   * crop width, the preview is zoomed around the screen centre.
   */
  private void initScanRect() {
    if (scanRect == null) {
      scanRect =
          scanView.getScanRect(
              mpScanner.getCamera(), textureView.getWidth(), textureView.getHeight());
      float cropWidth = scanView.getCropWidth();
      LoggerFactory.getTraceLogger().debug(TAG, "cropWidth: " + cropWidth);
      if (cropWidth > 0) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        float screenWidth = wm.getDefaultDisplay().getWidth();
        float screenHeight = wm.getDefaultDisplay().getHeight();
        // The scale is clamped to the range 1 to 1.5. For example, 1080 / 900 gives 1.2; 1080 /
        // 600 = 1.8 is capped at 1.5; 1080 / 1200 = 0.9 is raised to 1, so the preview is never
        // shrunk.
        float previewScale = screenWidth / cropWidth;
        if (previewScale < 1) {
          previewScale = 1;
        }
        if (previewScale > 1.5) {
          previewScale = 1.5f;
        }
        LoggerFactory.getTraceLogger().debug(TAG, "previewScale: " + previewScale);
        Matrix matrix = new Matrix();
        matrix.setScale(
            previewScale, previewScale, screenWidth / 2, screenHeight / 2); //第一个参数是宽的缩放比例，第二个参数是高的缩放比例
        textureView.setTransform(matrix);
      }
    }
    // Set on every start, including restarts that reuse the cached rectangle.
    mpScanner.setScanRegion(scanRect);
  }

  /**
   * Handles only RESULT_OK picks and returns true to mark them consumed; cancelled picks and other
   * results go to the base class.
   */
  @Override
  public boolean onActivityResult(ActivityResult result) {
    if (result != null && result.getResultCode() == Activity.RESULT_OK) {
      showLoading();
      Uri uri = result.getData().getData();
      scanFromUri(uri);
      return true;
    }
    return super.onActivityResult(result);
  }

  /**
   * A camera grant restarts scanning. Otherwise the storage entry, if present, chooses between
   * opening the picker and showing the settings dialog. A camera denial with no storage entry in
   * the map does nothing.
   */
  @Override
  public void onPermissionResult(Map<String, Boolean> allGranted) {
    if (allGranted != null && allGranted.size() > 0) {
      Boolean cameraGranted = allGranted.get(Manifest.permission.CAMERA);
      if (cameraGranted != null && cameraGranted) {
        startScan();
      } else {
        Boolean storageGranted = allGranted.get(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storageGranted != null) {
          showPermissionDialog(storageGranted);
        }
      }
    }
  }

    /**
     * On grant this opens the gallery picker instead of showing a dialog.
     */
    private void showPermissionDialog(boolean storageGranted) {
        if (storageGranted) {
            pickImageFromGallery();
        } else {
            String permissionReadStorage = getActivity().getString(R.string.permission_read_storage);
            String format = String
                    .format(permissionReadStorage, getActivity().getString(R.string.app_name));

            FansPermissionUtil.showToAppSettingDialog(getActivity(),
                    getActivity().getString(R.string.permission_notice), format);
        }
    }

  /**
   * Index 1 enters photo mode: onScanSuccess ignores camera results, the scan area is hidden and
   * timed preview snapshots begin. Any other index returns to scanning and cancels the timer.
   */
  private void bottomSelect(int index) {
    if (1 == index) {
      isTakePhoto = true;
      isShowScanLine(false);
      CodeScanManager.INSTANCE.takePhoto(getContext(), textureView);
    } else {
      isTakePhoto = false;
      isShowScanLine(true);
      CodeScanManager.INSTANCE.destoryTimer(); // 保险起见，防止未销毁
    }
  }

  private void isShowScanLine(boolean b) {
    if (scanView != null) {
      scanView.scanAreaVisible(b);
    }
  }

  @Override
  public CodeScanContract.View getBaseView() {
    return this;
  }

  @Override
  public boolean isTrackPage() {
    return true;
  }
}
