/*
 * Base activity that forwards every lifecycle callback, window focus change and back press to an
 * NEArView, which the subclass supplies in initArView. It also makes AR start-up depend on camera,
 * storage and audio permissions. onCreate inflates getLayoutXml, insists mInsightArView is set,
 * checks the three permissions and requests any that are missing, then creates the view with
 * isCloudMode. If a later request grants all three, the view is told and onPermissionGranted runs;
 * any refusal ends the activity. One lazily built ConfirmDialog is reused for download warnings
 * and dismissed on destroy.
 */
package com.netease.insightar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.commonbase.widgets.customview.ConfirmDialog;

import java.util.Objects;

/**
 * Activity
 * 1.生命周期监听，调用AR引擎提供onCreate，onStart，onStop，onResume，onPause，onWindowFocusChanged方法。
 * 2.权限申请，包括相机、本地存储和录音权限申请，封装权限检查过程。
 *
 */
public abstract class AbsInsightActivity extends AppCompatActivity {

    private static final String LOG_TAG = AbsInsightActivity.class.getSimpleName();

    //权限申请相关
    private boolean permissionGranted;

    /**
     * Lets onRequestPermissionsResult tell the answer to the request made in onCreate from any
     * other request.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;//权限请求码
    /**
     * Built on first use by showDownloadWarningDialog and kept for reuse, so message and listeners
     * are replaced on each call.
     */
    private ConfirmDialog confirmDialog = null;
    /**
     * Must be assigned by the subclass in initArView; every lifecycle forward dereferences it
     * without a null check.
     */
    protected NEArView mInsightArView;

    public AbsInsightActivity() {
    }

    protected abstract int getLayoutXml();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The AR view is notified after the framework has handled the back press.
        mInsightArView.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutXml());
        // initArView runs after setContentView so the subclass can find the view in the inflated
        // layout; requireNonNull then stops creation before any lifecycle forward can hit a null
        // view.
        initArView();
        Objects.requireNonNull(mInsightArView, "you must impl insight ar view");

        boolean cameraPermission = ArUtils.hasPermission(this, Manifest.permission.CAMERA);
        boolean writePermission = ArUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean recordAudioPermission = ArUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        // All three are needed; if any one is missing, all three are requested together.
        if (cameraPermission && writePermission && recordAudioPermission) {
            permissionGranted = true;
            Logger2.info(LOG_TAG, "onCreate CAMERA & WRITE permission is granted");
        } else {
            Logger2.info(LOG_TAG, "onCreate CAMERA or WRITE  permission is not granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS);
            permissionGranted = false;
        }

        // The view is created even while permissions are pending; it gets
        // onRequestPermissionsResult later if the request succeeds.
        mInsightArView.create(isCloudMode());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInsightArView.destroy();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInsightArView.pause();
    }

    /**
     * Called only after a runtime request grants all three permissions; when they were held at
     * onCreate it is not called, so subclasses check isPermissionGranted for that case.
     */
    protected abstract void onPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            //遍历权限结果，查看是否所有权限已获得。
            boolean allGranted = grantResults.length > 0;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                // Only these three permissions are examined; the first one denied stops the scan.
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.CAMERA) || permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            // Any denial shows a toast and finishes, so neither the AR view nor
            // onPermissionGranted hears about the result.
            if (!allGranted) {
                showToast("你已禁止权限...", true);
                finish();
                return;
            }

            permissionGranted = true;
            // The AR view is told before the subclass hook, so it is ready when the subclass
            // starts loading data.
            mInsightArView.onRequestPermissionsResult(isCloudMode());
            onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInsightArView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mInsightArView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInsightArView.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mInsightArView.windowFocusChanged(hasFocus);
    }

    protected abstract void initArView();

    protected boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * 是否云端模式
     */
    protected abstract boolean isCloudMode();

    protected void showToast(String msg) {
        // Defaults to the short toast duration.
        showToast(msg, true);
    }

    protected void showToast(String msg, boolean shortDur) {
        Toast.makeText(this, msg, shortDur ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    protected void showToast(int msgCode, boolean shortDur) {
        Toast.makeText(this, msgCode, shortDur ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }


    /**
     * Does nothing once the activity is finishing. Otherwise it reuses the single dialog and
     * replaces its message and both listeners; either listener may be null. OK dismisses before
     * running okLis, while cancel runs cancelLis before dismissing.
     */
    protected void showDownloadWarningDialog(String message, View.OnClickListener okLis, View.OnClickListener cancelLis) {
        if (isFinishing()) {
            return;
        }

        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, R.layout.insight_ar_confirm_window, "", "继续", "取消");
        }
        confirmDialog.setMessage(message);
        confirmDialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (okLis != null) {
                    okLis.onClick(v);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelLis != null) {
                    cancelLis.onClick(v);
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }
}
