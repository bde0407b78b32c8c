/*
 * Runs a camera scanning screen: onResume opens the camera and starts recognition, and onPause
 * stops it. Results from the camera or from a gallery image go through onScanSuccess, which opens
 * a recognized link as a page and finishes the activity with the raw text. The scanner is created
 * in initView, and its listener drives the rest: onStart sizes the scan region and preview zoom on
 * the UI thread, onSuccess stops scanning before handling the result, and onError shows a retry
 * dialog. isPaused makes a late start callback return early, and isScanning tells onPause whether
 * there is a scan to stop. The avatar tab hands timed preview snapshots to ScanManager.
 */
package com.beldanex.fans.biz.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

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
import com.beldanex.fans.biz.scan.contract.CodeScanContract;
import com.beldanex.fans.biz.scan.presenter.CodeScanPresenter;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;
import com.beldanex.fans.uiwidget.scan.APTextureView;
import com.beldanex.fans.uiwidget.scan.ScanRayView;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.beldanex.kui.ProgressDialog;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.Map;

public class ScanFragment extends BaseMvpFragment<CodeScanContract.View, CodeScanContract.Presenter>
        implements CodeScanContract.View {

    private static final String TAG = "ScanFragment";
    /**
     * Extra key under which setActivityResult stores the raw scanned text for the calling
     * activity.
     */
    public static final String INTENT_KEY_SCAN_RESULT = "scanResult";
    // view
    // 扫码区域父布局
    private LinearLayout scanArea;
    // 扫码区域
    private ScanRayView mScanRayView;
    // 摄像头预览
    private APTextureView textureView;
    // 电筒
    private View torchButton;
    // 相册
    private View galleryButton;

    //扫描二维码
    private TextView scanQrCodeTextView;
    //扫描头像
    private TextView scanAvatarTextView;

    /**
     * Created on the first showLoading and reused afterwards; hideLoading does nothing while it is
     * still null.
     */
    private ProgressDialog progressDialog;
    // 标记位，确保pause时立即停止扫描
    private boolean isPaused;
    /**
     * Set only after openCameraAndStartScan returns without throwing, and cleared by stopScan.
     */
    private boolean isScanning;

    // mp
    private MPScanner mpScanner;

    // data

    private Rect scanRect;

    // 返回按钮
    private View backButton;


    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        initView();
    }

    @Override
    public CodeScanContract.Presenter onCreatePresenter() {
        return new CodeScanPresenter();
    }

    @Override
    public void onScanSuccess(MPScanResult result) {
        // A null result is dropped silently. Otherwise the text is expanded to a long URL and
        // checked as a share link; only a link that passes is opened and returned to the caller,
        // while any other text gets the same retry dialog as a scanner error.
        if (result != null) {
            String fullText = result.getText();
            String longUrl = PageRouteManager.getLongUrl(fullText);
            Uri originUri = Uri.parse(longUrl);
            Uri uri = PageRouteManager.checkShareUri(originUri);
            if (uri != null) {
                PageRouteManager.gotoPage(requireActivity(), uri);
                // Runs after gotoPage has started navigation, then finishes this activity with
                // RESULT_OK and the raw text, not the expanded URL.
                setActivityResult(fullText);
            } else {
                onScanFail();
            }
        }
    }

    private void setActivityResult(String result) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_SCAN_RESULT, result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Returns an empty string when the security manager or its encryption component is missing, or
     * when encryption throws; otherwise it returns the encrypted form of s.
     */
    public String encrypt(Context ctx, String s) {
        String ret = "";
        String key = "mykey";
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(ctx);
            if (securityGuardManager == null) {
                return ret;
            }

            //获取静态数据加密鉴权组件
            IStaticDataEncryptComponent staticDataEncryptComp = securityGuardManager.getStaticDataEncryptComp();
            if (staticDataEncryptComp == null) {
                return ret;
            }
            //静态加密数据，类型定义为：3
            ret = staticDataEncryptComp.staticSafeEncrypt(3, key, s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onScanFail() {
        // The camera is closed before the dialog appears; tapping the dialog's button dismisses it
        // and calls startScan again.
        stopScan();
        FansSingleBtnDialog dialog = new FansDialog.FansDialogBuilder<>(FansSingleBtnDialog.class, getActivity())
                .setPageName("onScanFail")
                .setTag("onScanFail").build();
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startScan();
            }
        }).show();
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void initView() {

        scanArea = mContentView.findViewById(R.id.scan_area);

        mScanRayView = mContentView.findViewById(R.id.ray_view);
        textureView = mContentView.findViewById(R.id.surface_view);

        scanQrCodeTextView = mContentView.findViewById(R.id.code_scan_qr_code_tv);
        scanAvatarTextView = mContentView.findViewById(R.id.code_scan_avatar_tv);

        // Tab 0 is QR code and tab 1 is avatar, matching the ids that bottomSelect checks.
        scanQrCodeTextView.setOnClickListener(v -> bottomSelect(0));
        scanAvatarTextView.setOnClickListener(v -> bottomSelect(1));

        galleryButton = mContentView.findViewById(R.id.gallery);
        galleryButton.setOnClickListener(v -> {
            openGallery();
            // Scanning stops when the gallery flow begins; onResume starts it again when the
            // screen comes back.
            stopScan();
            SpmManager.click(galleryButton, "a2811.b35292.c90164.d186765");
        });

        torchButton = mContentView.findViewById(R.id.torch);
        torchButton.setOnClickListener(v -> {
            openTorch();
            SpmManager.click(torchButton, "a2811.b35292.c90164.d186764");
        });

        backButton = mContentView.findViewById(R.id.scan_back);
        backButton.setOnClickListener(view -> getActivity().onBackPressed());

        // Must run before startScan, which calls mpScanner without a null check.
        initMPScanner();
        // 曝光
        SpmManager.expose(mContentView, "a2811.b35292.c90164");
    }

    private void initMPScanner() {
        mpScanner = new MPScanner(getActivity());
        // 设置识别类型（默认为二维码识别）
        mpScanner.setRecognizeType(MPRecognizeType.QR_CODE);
        // 设置扫描监听
        mpScanner.setMPScanListener(new MPScanListener() {
            @Override
            public void onConfiguration() {
                // The scanner asks for its display surface during configuration, so textureView
                // has to be found before scanning starts.
                mpScanner.setDisplayView(textureView);
            }

            @Override
            public void onStart() {
                // A start that arrives after onPause, or while the activity is finishing, is
                // ignored, so no scan region or animation is set up for a hidden screen.
                if (isPaused || getActivity().isFinishing()) {
                    return;
                }
                // Sizing the scan region reads view sizes and positions and sets a view transform,
                // so this work runs on the UI thread.
                getActivity().runOnUiThread(() -> {
                    initScanRect();
                    onStartScan();

                });
            }

            @Override
            public void onSuccess(MPScanResult mpScanResult) {
                mpScanner.beep();
                // Scanning stops before the result is handled, so the camera is closed by the time
                // navigation or the failure dialog begins.
                stopScan();
                onScanSuccess(mpScanResult);
            }

            @Override
            public void onError(MPScanError mpScanError) {
                onScanFail();
            }
        });

        mpScanner.setMPImageGrayListener(new MPImageGrayListener() {
            @Override
            public void onGetImageGray(int i) {
            }
        });
    }

    private void openGallery() {
        // Asks for storage read permission with request code 274. A grant picks an image right
        // away, while a permanent denial only shows a dialog pointing to the app's settings.
        FansPermissionUtil.checkPermission(mActivityPermissionLauncher, getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE,
                274, new FansPermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        pickImageFromGallery();
                    }

                    @Override
                    public void permissionDeniedForever() {
                        String message = String.format(getActivity().getString(R.string.permission_read_storage),
                                getActivity().getString(R.string.app_name));
                        FansPermissionUtil.showToAppSettingDialog(getActivity(),
                                getActivity().getString(R.string.permission_notice), message);
                    }
                });
    }

    private void pickImageFromGallery() {
        // ACTION_PICK with an image MIME filter opens the system picker; the chosen Uri comes back
        // through onActivityResult.
        Intent pickImageFromGalleryIntent = new Intent(Intent.ACTION_PICK);
        pickImageFromGalleryIntent.setType("image/*");

        mActivityLauncher.launch(pickImageFromGalleryIntent);
    }

    private void openTorch() {
        // When this check returns true the torch is toggled; otherwise a dialog offers to open the
        // app's settings page, and no permission is requested here.
        boolean isLacksOfPermission = FansPermissionUtil.checkCameraPermission(getActivity());
        if (isLacksOfPermission) {
            switchTorch();
        } else {
            FansConfirmDialog dialog = new FansDialog.FansDialogBuilder<>(FansConfirmDialog.class, getActivity())
                    .setPageName("ScanFragment")
                    .setTag("ScanFragment").build();
            dialog.setTitle(R.string.setting_per_sec_dialog_title)
                    .setDes(R.string.camera_permission_dialog_des)
                    .setCancelText(R.string.know)
                    .setConfirmText(R.string.go_setting)
                    .setCancelClick(view -> dialog.dismiss())
                    .setConfirmClick(view -> {
                        PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                        dialog.dismiss();
                    }).show();
        }
    }


    private void switchTorch() {
        // The boolean returned by switchTorch sets the button's selected state.
        boolean isOpen = mpScanner.switchTorch();
        torchButton.setSelected(isOpen);
    }

    /**
     * 隐藏状态栏&全屏
     */

    private void hideStatusBar() {
        View decorView = getActivity().getWindow().getDecorView();
        int viewOption = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // ORs the fullscreen flag into the current flags, so flags already set on the decor view
        // are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | viewOption);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before stopScan, so a start callback still in flight sees the pause and returns
        // early.
        isPaused = true;
        if (isScanning) {
            stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so scanning restarts each time the screen returns, including after
        // the gallery picker or the settings page.
        hideStatusBar();
        isPaused = false;
        startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the scanner created in initMPScanner.
        mpScanner.release();
        // Stops the avatar tab's timed snapshots, which would otherwise go on after the screen.
        ScanManager.INSTANCE.destoryTimer();
    }

    /**
     * 通过uri获取图片并识别
     * @param uri 图片从系统选择器返回的uri
     */
    private void scanFromUri(Uri uri) {
        // The activity is captured before work moves off the UI thread, so the worker posts back
        // through it instead of calling getActivity.
        final Activity activity = getActivity();
        // The image is decoded on the calling thread; only recognition moves to the executor.
        final Bitmap targetBitmap = Utils.uri2Bitmap(activity, uri);
        if (targetBitmap != null) {
            ThreadExecutor.getInstance().submit(() -> {
                MPScanResult mpScanResult = mpScanner.scanFromBitmap(targetBitmap);
                // Beeps whether or not a code was found.
                mpScanner.beep();
                // These callbacks touch views, so they are posted to the main thread.
                activity.runOnUiThread(() -> {
                    hideLoading();
                    if (mpScanResult != null) {
                        onScanSuccess(mpScanResult);
                    } else {
                        onScanFail();
                    }
                });
            });
        } else {
            // An image that cannot be decoded only hides the loading dialog; no failure dialog is
            // shown.
            hideLoading();
        }
    }

    private void startScan() {
        // A camera grant that arrives later reaches onPermissionResult, which calls startScan
        // again.
        boolean isHasPermission = FansPermissionUtil.checkCameraPermissionRequest(mActivityPermissionLauncher, getActivity());

        if (isHasPermission) {
            try {
                mpScanner.openCameraAndStartScan();
                isScanning = true;
            } catch (Exception e) {
                isScanning = false;
                LoggerFactory.getTraceLogger().error(TAG, "startScan: Exception " + e.getMessage());
            }
        }
    }

    private void stopScan() {
        // The null check lets this run even before initMPScanner; the animation and the flag are
        // reset either way.
        if (mpScanner != null) {
            mpScanner.closeCameraAndStopScan();
        }
        onStopScan();
        isScanning = false;
    }

    private void initScanRect() {
        // The region is computed once and reused. If getScanRect returns null (no camera or no
        // preview size yet), setScanRegion receives null and the next onStart tries again.
        if (scanRect == null) {
            scanRect = getScanRect(mpScanner.getCamera(), textureView.getWidth(), textureView.getHeight());
            // Preview zoom example: a screen width of 1080 and a 500-pixel ray view give a crop
            // width of 550 and a scale of 1080 / 550 ≈ 1.96, clamped to 1.5. A crop wider than the
            // screen gives a scale below 1, which is raised to 1.
            float scanWidth = getCropWidth();
            LoggerFactory.getTraceLogger().debug(TAG, "cropWidth: " + scanWidth);
            if (scanWidth > 0) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                float widthPixels = wm.getDefaultDisplay().getWidth();
                float heightPixels = wm.getDefaultDisplay().getHeight();
                float scale = widthPixels / scanWidth;
                if (scale < 1) {
                    scale = 1;
                }
                if (scale > 1.5f) {
                    scale = 1.5f;
                }
                LoggerFactory.getTraceLogger().debug(TAG, "previewScale: " + scale);
                Matrix matrix = new Matrix();
                // Scaling about the screen centre enlarges the preview evenly in all directions.
                matrix.setScale(scale, scale, widthPixels / 2, heightPixels / 2);
                textureView.setTransform(matrix);
            }
        }
        // Runs on every onStart, so the cached region is handed back to the scanner each time the
        // camera restarts.
        mpScanner.setScanRegion(scanRect);
    }

    @Override
    public boolean onActivityResult(ActivityResult result) {
        // Only a RESULT_OK result starts decoding the picked image; a cancelled pick falls through
        // to the base handling.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            showLoading();
            scanFromUri(result.getData().getData());
            return true;
        }
        return super.onActivityResult(result);
    }

    @Override
    public void onPermissionResult(Map<String, Boolean> permissionsMap) {
        // A null or empty map is ignored.
        if (permissionsMap == null || permissionsMap.size() <= 0) {
            return;
        }
        Boolean cameraResult = permissionsMap.get(Manifest.permission.CAMERA);
        // A camera grant restarts scanning and returns, so a storage answer in the same map is not
        // handled. A camera denial falls through to the storage check.
        if (cameraResult != null && cameraResult) {
            startScan();
            return;
        }

        Boolean storageResult = permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (storageResult != null) {
            showPermissionDialog(storageResult);
        }

    }

    /**
     * 根据权限结果展示操作
     *
     * @param result 权限请求结果
     */
    private void showPermissionDialog(boolean result) {
        if (result) {
            pickImageFromGallery();
        } else {
            String message = String.format(getActivity().getString(R.string.permission_read_storage),
                    getActivity().getString(R.string.app_name));
            FansPermissionUtil.showToAppSettingDialog(getActivity(),
                    getActivity().getString(R.string.permission_notice), message);
        }
    }

    /**
     * 切换扫描类型
     *
     * @param selectId 选中Id
     */
    private void bottomSelect(int selectId) {
        // Id 1 is the avatar tab and anything else is the QR tab. Avatar mode hides the scan frame
        // and starts ScanManager's repeating preview snapshots; QR mode shows the frame again and
        // cancels those snapshots.
        if (1 == selectId) {
            //必须先隐藏扫描框与指示线
            isShowScanLine(false);
            //拍照·截图·保存
            ScanManager.INSTANCE.takePhoto(getContext(), textureView);
        } else {
            isShowScanLine(true);
            //必须先显示扫描框与指示线
            ScanManager.INSTANCE.destoryTimer();
        }
    }


    /**
     * 隐藏／显示扫描框
     *
     * @param isShow 是否显示
     */
    private void isShowScanLine(boolean isShow) {
        scanAreaVisible(isShow);
    }

    /*
     * 启动扫描动画
     */
    private void onStartScan() {
        mScanRayView.startScanAnimation();
    }

    /*
     * 停止扫描动画
     */
    private void onStopScan() {
        // The null check allows stopScan to run before initView has found the view.
        if (mScanRayView != null) {
            mScanRayView.stopScanAnimation();
        }
    }


    /**
     * @return 扫码区域宽度
     */
    public float getCropWidth() {
        // Ray view width plus 10 percent; a 500-pixel view gives 550.
        return this.mScanRayView.getWidth() * (1 + 0.1f);
    }

    /**
     * 获取窗口中的的扫描区域（针对预览图）
     *
     * @param camera      Camera
     * @param width       {@link #textureView} Width
     * @param height      {@link #textureView} Height
     */
    private Rect getScanRect(Camera camera, int width, int height) {
        // Returns null when there is no camera, no preview size, or reading the camera parameters
        // throws; initScanRect then tries again on the next start.
        if (camera == null) {
            return null;
        }
        int[] location = new int[2];
        this.mScanRayView.getLocationOnScreen(location);

        Rect innerRect = new Rect(location[0], location[1], location[0] + this.mScanRayView.getWidth(), location[1] + this.mScanRayView.getHeight());

        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            if (previewSize == null) {
                return null;
            }

            // 预览图相对视图旋转了90度
            double heightScale = ((double) (previewSize.height)) / width;
            double widthScale = ((double) (previewSize.width)) / height;

            // 根据不同手机尺寸，将框稍微扩大一点，作为实际扫描区域
            int rectWidth = (int) (this.mScanRayView.getWidth() * 0.05);
            int rectHeight = (int) (this.mScanRayView.getHeight() * 0.05);

            // Swaps the axes: view top and bottom become preview left and right. Example with a
            // 1080x1920 view, a 1920x1080 preview (both scales 1) and a 500x500 ray view at (100,
            // 400): the rect is (375, 75, 925, 625).
            Rect rect = new Rect((int) ((innerRect.top - rectHeight) * widthScale), (int) ((innerRect.left - rectWidth) * heightScale), (int) ((innerRect.bottom + rectHeight) * widthScale), (int) ((innerRect.right + rectWidth) * heightScale));
            // Negative edges are clamped to 0, and right and bottom take the rect's width and
            // height, capped at the preview size; the example becomes (375, 75, 550, 550).
            int left = rect.left < 0 ? 0 : rect.left;
            int top = rect.top < 0 ? 0 : rect.top;
            int rectRight = rect.width() > previewSize.width ? previewSize.width : rect.width();
            int rectBottom = rect.height() > previewSize.height ? previewSize.height : rect.height();
            rect = new Rect(left, top, rectRight, rectBottom);

            //底层要求4对齐
            rect = new Rect(rect.left / 4 * 4, rect.top / 4 * 4, rect.right / 4 * 4, rect.bottom / 4 * 4);

            // Each edge is rounded down to a multiple of 4, giving (372, 72, 548, 548) in the
            // example, and the region is then made square at the larger of right and bottom.
            int scanMaxWidth = Math.max(rect.right, rect.bottom);
            // Padding is half the difference, kept a multiple of 4. Right 600 and bottom 520 give
            // 80 / 8 * 4 = 40, so the top moves up by 40 and both edges become 600. Equal values
            // give no padding and take the else branch.
            int padding = Math.abs(rect.right - rect.bottom) / 8 * 4;
            if (rect.right > rect.bottom) {
                rect = new Rect(rect.left, rect.top - padding, scanMaxWidth, scanMaxWidth);
            } else {
                rect = new Rect(rect.left - padding, rect.top, scanMaxWidth, scanMaxWidth);
            }
            return rect;
        } catch (Exception e) {
            return null;
        }
    }

    private void scanAreaVisible(boolean visible) {
        if (scanArea != null) {
            // GONE rather than INVISIBLE, so the hidden area takes no layout space.
            scanArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isTrackPage() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scan_fragment_layout;
    }

    @Override
    public String getPageSpmId() {
        return "a2811.b35292";
    }

    @Override
    public CodeScanContract.View getBaseView() {
        // The fragment serves as its own view for the presenter.
        return this;
    }
}
