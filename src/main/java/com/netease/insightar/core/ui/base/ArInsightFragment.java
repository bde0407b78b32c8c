/*
 * Abstract base fragment that hosts an NEArView engine wrapper supplied by the subclass and drives
 * it from the fragment lifecycle. onViewCreated gets the view from createArView, checks the
 * camera, storage-write and audio-record permissions, requests any that are missing, and then
 * calls create. onStart, onStop, onVisible, onInvisible and onDestroy forward to start, stop,
 * resume, pause and destroy. The permission answer arrives in onRequestPermissionsResult, which
 * either notifies the engine and the subclass hook or shows a toast and finishes the activity. The
 * other protected methods forward subclass calls to the shared arView field, or show toasts and a
 * reusable confirm dialog.
 */
package com.netease.insightar.core.ui.base;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.insightar.NEArView;
import com.netease.insightar.R;
import com.netease.insightar.base.util.ArUtils;
import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.callback.OnArInsightCaptureFileSavedCallback;
import com.netease.insightar.callback.OnArInsightRecordCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.commonbase.widgets.customview.ConfirmDialog;
import com.netease.insightar.entity.ArInsightRecorderParam;
import com.netease.insightar.entity.ArShowData;
import com.netease.insightar.exception.ArResourceNotFoundException;

import java.util.Objects;

public abstract class ArInsightFragment extends AbsInsightCameraFragment {

    private static final String TAG = "a";
    public static final int MODE_CAMERA = 0x1;
    public static final int MODE_VIDEO = 0x2;

    /**
     * Request code passed to requestPermissions in onViewCreated; onRequestPermissionsResult
     * handles only this code and ignores any other.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x01;
    /*权限是否已获取*/
    private boolean permissionGranted;
    /*引擎实例封装*/
    private NEArView arView;
    /*可复用的通用弹窗*/
    private ConfirmDialog confirmDialog;

    /**
     * Called once each time the view is created, from onViewCreated; a null return makes
     * requireNonNull throw a NullPointerException there.
     */
    @SuppressWarnings("WeakerAccess")
    protected abstract NEArView createArView();

    /**
     * Like the forwarders that follow, this does nothing while arView is null, which is the case
     * until onViewCreated has run.
     */
    @SuppressWarnings("WeakerAccess")
    protected void doArAddModel(String modelResId, String modelPath) {
        if (arView != null) {
            arView.doArAddModel(modelResId, modelPath);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArClearScene() {
        if (arView != null) {
            arView.doArClearScene();
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArExecuteScript(String scriptText, boolean needUpdateCache) {
        if (arView == null) {
            return;
        } else {
            arView.doArExecuteScript(scriptText, needUpdateCache);
        }
    }

    /**
     * 重载展现数据
     */
    @SuppressWarnings("WeakerAccess")
    protected void doArReload() {
        if (arView == null) {
            return;
        } else {
            arView.doArReload();
        }
    }

    /**
     * Unlike the other forwarders this has no null check, so it must only be called after
     * onViewCreated. Only ArResourceNotFoundException is caught; it is logged and reported with
     * the ar_show_fail toast instead of being passed on.
     */
    @SuppressWarnings("WeakerAccess")
    protected void doArShowView(String pid, String filePath, boolean cloudMode) {
        //noinspection CatchMayIgnoreException
        try {
            arView.doArShowView(pid, filePath, cloudMode);
        } catch (ArResourceNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.ar_show_fail);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArStartRecord() {
        if (arView != null) {
            arView.doArStartRecord();
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArStartRecord(ArInsightRecorderParam param) {
        if (arView != null) {
            arView.doArStartRecord(param);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArStartRecord(String savedPath) {
        if (arView != null) {
            arView.doArStartRecord(savedPath);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArStopRecord() {
        if (arView != null) {
            arView.doArStopRecord();
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArStopRecord(Context context) {
        if (arView != null) {
            arView.doArStopRecord(context);
        }
    }

    /**
     * When no view exists the callback gets onCaptureError instead of a photo, so the listener
     * must be non-null even then.
     */
    @SuppressWarnings("WeakerAccess")
    protected void doArTakePhoto(OnArInsightCaptureFileSavedCallback listener) {
        if (arView == null) {
            listener.onCaptureError("listener is null");
        } else {
            arView.doArTakePhoto(listener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doArTakePhoto(String displayText, OnArInsightCaptureFileSavedCallback listener) {
        if (arView == null) {
            listener.onCaptureError("listener is null");
        } else {
            arView.doArTakePhoto(displayText, listener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void doSwitchArCamera() {
        if (arView != null) {
            arView.doSwitchArCamera();
        }
    }

    /**
     * Returns null before the fragment's view exists or after it is gone; the result is cast to
     * whatever T the caller expects.
     */
    protected <T extends View> T findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    @SuppressWarnings("WeakerAccess")
    protected void finishActivity() {
        Logger2.debug(TAG, "finishActivity: " + getActivity());
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    @SuppressWarnings("unused")
    protected Bitmap getArBitmap() {
        return arView == null ? null : arView.getArBitmap();
    }


    /**
     * 获取当前展示的数据
     *
     * @return ArShowData
     */
    @SuppressWarnings("SameParameterValue")
    protected ArShowData getCurrentArShowData() {
        return arView == null ? null : arView.getCurrentShowData();
    }

    /**
     * 获取芯象arView
     *
     * @return NEArView
     */
    protected NEArView getInsightArView() {
        return arView;
    }

    /**
     * 加载layout布局文件
     *
     * @return layout布局文件id
     */
    protected abstract int getLayoutXml();

    /**
     * activity是否不存在或正在结束
     *
     * @return boolean
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean isActivityFinishing() {
        // True when the fragment has no activity, so callers can use it before touching
        // activity-bound UI.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * 是否为云端模式
     *
     * @return boolean
     */
    @SuppressWarnings("WeakerAccess")
    protected abstract boolean isCloudMode();

    /**
     * 当前网络是否可用
     *
     * @return 只要网络可用就返回true
     */
    @SuppressWarnings("unused")
    protected boolean isNetworkAvailable() {
        return NetworkUtils2.isNetworkAvailable(getContext());
    }

    /**
     * 权限是否已全部获取
     *
     * @return boolean
     */
    protected boolean isPermissionGranted() {
        return permissionGranted;
    }

    /**
     * 当前是否是wifi
     *
     * @return boolean
     * 返回true表示当前是wifi，返回false表示当前是非wifi
     */
    protected boolean isWifiState() {
        return NetworkUtils2.isWifi(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view of an earlier view lifetime is destroyed before the new one is inflated, so its
        // release does not clear the keep-screen-on flag that the new view sets.
        if (arView != null) {
            arView.destroy();
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutXml(), container, false);
    }

    /**
     * Calls destroy without a null check, so it relies on onViewCreated having set arView. The
     * dialog is dismissed and dropped only when it is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy: " + this);
        arView.destroy();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.debug(TAG, "onDestroyView: " + this);

    }

    /**
     * Paired with onVisible: the engine is paused while the fragment is hidden and resumed when it
     * is shown again.
     */
    @Override
    protected void onInvisible() {
        arView.pause();
    }

    protected abstract void onPermissionGranted();

    /**
     * Turns the answer to the request made in onViewCreated into either engine start-up or leaving
     * the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts true only when there is at least one result; each of the three tracked
                // permissions then overwrites it.
                boolean allPermissionGranted = grantResults.length > 0;
                for (int index = 0; index < permissions.length; index++) {
                    String currentPermission = permissions[index];
                    if (currentPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || currentPermission.equals(Manifest.permission.CAMERA) || currentPermission.equals(Manifest.permission.RECORD_AUDIO)) {
                        // A result of 0 is PackageManager.PERMISSION_GRANTED. Example: results [0,
                        // -1, 0] for storage, camera and audio give false at the camera entry, and
                        // the loop stops there.
                        allPermissionGranted = grantResults[index] == 0;
                        if (!allPermissionGranted) {
                            break;
                        }
                    }
                }
                // An empty result array leaves allPermissionGranted false, so an interrupted
                // request is treated as not granted.
                if (allPermissionGranted) {
                    // The flag is set before the engine and the subclass are told, so
                    // isPermissionGranted already returns true inside onPermissionGranted.
                    permissionGranted = true;
                    arView.onRequestPermissionsResult(isCloudMode());
                    onPermissionGranted();
                } else {
                    // A denial closes the whole hosting activity rather than leaving a screen
                    // without a camera.
                    showToast("你已禁止权限...", true);
                    finishActivity();
                }
                break;

            default:
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.debug(TAG, "onStart: " + this);
        // Forwarded without a null check; onViewCreated runs before onStart, so arView is set by
        // then.
        arView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.debug(TAG, "onStop: " + this);
        arView.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created first because every forwarder and lifecycle callback reads this field.
        arView = createArView();
        Objects.requireNonNull(arView, "you must impl insight ar view");
        boolean cameraGeted = ArUtils.hasPermission(getContext(), Manifest.permission.CAMERA);
        boolean writePermissionGeted = ArUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean recordAudioPermissionGeted = ArUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (cameraGeted && writePermissionGeted && recordAudioPermissionGeted) {
            permissionGranted = true;
            Logger2.info(TAG, "onCreate CAMERA & WRITE permission is granted: " + this);
        } else {
            Logger2.info(TAG, "onCreate CAMERA or WRITE  permission is not granted: " + this);
            // All three permissions are requested even if some are already held, and the flag
            // stays false until onRequestPermissionsResult reports success.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
            permissionGranted = false;
        }
        // create runs whether or not permissions are held yet; when they were missing, the engine
        // is told again through onRequestPermissionsResult once they are granted.
        arView.create(isCloudMode());
    }

    @Override
    protected void onVisible() {
        arView.resume();
    }

    @SuppressWarnings("WeakerAccess")
    protected void registerArInsightListener(OnArInsightResultListener listener) {
        if (arView == null) {
            return;
        } else {
            arView.registerArInsightResultListener(listener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void registerArRecordListener(OnArInsightRecordCallback listener) {
        if (arView != null) {
            arView.registerArRecordListener(listener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void show(ArShowData showData, boolean isFromCloudReco) {
        if (arView == null) {
            return;
        } else {
            arView.show(showData, isFromCloudReco);
        }
    }

    protected void showDownloadToast(String displayText) {
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(getContext());
        Logger2.debug(TAG, "showDownloadToast - isNetworkAvailable: " + isNetworkAvailable);
        if (!isNetworkAvailable) {
            showToast(R.string.download_fail_no_network);
        } else {
            showToast(displayText);
        }
    }

    /**
     * One ConfirmDialog is built lazily and reused; each call replaces its message and both button
     * listeners. Either button runs the caller's listener, when given, and then dismisses the
     * dialog.
     */
    protected void showDownloadWarningDialog(String msg, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        if (isDetached()) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity(), R.layout.insight_ar_confirm_window, "", "继续", "取消");
        }
        confirmDialog.setMessage(msg);
        confirmDialog.setButtonListeners(view -> {
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            confirmDialog.dismiss();
        }, view -> {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            confirmDialog.dismiss();
        });
        confirmDialog.show();
    }

    /**
     * The overloads without a duration flag use Toast.LENGTH_SHORT.
     */
    protected void showToast(int displayTextResId) {
        showToast(displayTextResId, true);
    }

    protected void showToast(int displayTextResId, boolean isShortDuration) {
        Toast.makeText(getContext(), displayTextResId, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    protected void showToast(String displayText) {
        showToast(displayText, true);
    }

    protected void showToast(String displayText, boolean isShortDuration) {
        Toast.makeText(getContext(), displayText, isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("WeakerAccess")
    protected void unRegisterArInsightListener(OnArInsightResultListener listener) {
        if (arView == null) {
            return;
        } else {
            arView.unregisterArInsightResultListener(listener);
        }
    }

    public void unRegisterArRecordListener(OnArInsightRecordCallback listener) {
        if (arView != null) {
            arView.unRegisterArRecordListener(listener);
        }
    }

    /**
     * Public so the hosting activity can pass on its window focus changes; ignored before the view
     * exists.
     */
    public void windowFocusChanged(boolean isFull) {
        if (arView == null) {
            return;
        } else {
            arView.windowFocusChanged(isFull);
        }
    }

}
