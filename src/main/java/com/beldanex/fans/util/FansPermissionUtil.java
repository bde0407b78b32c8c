/*
 * Guides the user through granting camera, photo-read and storage-write permissions. Dialogs are
 * shown before asking, and the app settings screen is opened when asking again would not help.
 * Each check first tests the permission through PermissionCompat and returns true at once if it is
 * granted; otherwise it shows UI and returns false. The answer arrives later through an
 * ActivityResultLauncher, an H5Activity callback, or the activity's onRequestPermissionsResult
 * with one of the request codes here. One-shot flags in ConfigStorageInterface record whether the
 * first-time camera or storage dialog has been shown, and lastCheckPermission stops the same
 * caller from re-opening the camera dialog.
 */
package com.beldanex.fans.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.permission.FansPermissionCallback;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.PermissionCompat;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class FansPermissionUtil {

    /**
     * Config flag that stays true until the first-time camera dialog has been shown with
     * needSetting set; after that the second-visit wording is used.
     */
    private static final String S_PERMISSION_KEY = "perFirstShow";
    /**
     * The same kind of one-shot flag for the storage dialogs; both checkStoragePermissionRequest
     * overloads share it, so showing either one clears it for both.
     */
    private static final String S_PERMISSION_STORAGE_KEY = "perStorageFirstShow";

    /**
     * Request codes passed to ActivityCompat.requestPermissions or H5Activity.requestPermissions,
     * so the result handler can tell which request it is answering.
     */
    public static final int PERMISSION_REQUEST = 0x110;
    public static final int PERMISSION_STORAGE_REQUEST = 0x111;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE_REQUEST = 0x112;
    public static final int PERMISSION_CAMERA_REQUEST = 0x113;
    public static final int SHARE_WRITE_EXTERNAL_STORAGE_REQUEST = 0x114;
    public static final int PERMISSION_WRITE_STORAGE_REQUEST = 0x115;

    /**
     * Identity hash of the launcher, or of the activity when no launcher is given, from the last
     * camera check that got past the granted test. A second call with the same object returns
     * false with no dialog until a call with a different object replaces it; nothing here ever
     * resets it.
     */
    public static int lastCheckPermission;

    /**
     * Shorthand for the three-argument camera check with needSetting true, so the stored
     * first-time flag is honoured and then cleared.
     */
    public static boolean checkCameraPermissionRequest(@Nullable ActivityResultLauncher item, @NonNull FragmentActivity activity){
        return checkCameraPermissionRequest(item, activity, true);
    }

    public static boolean checkCameraPermissionRequest(@Nullable ActivityResultLauncher item, @NonNull FragmentActivity fragmentActivity, boolean needSetting){
        if(checkCameraPermission(BaseUtil.getBaseContext())){
            return true;
        }
        if(fragmentActivity == null){
            return false;
        }
        // The repeat guard runs before any dialog is built, so a blocked call shows nothing and
        // leaves the stored flag unchanged.
        if(lastCheckPermission == System.identityHashCode(item == null ? fragmentActivity :item) ){
            return false;
        }else{
            lastCheckPermission = System.identityHashCode(item == null ? fragmentActivity :item);
        }

        boolean c = false;
        // The rationale query exists only from API 23; below that c stays false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            c = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        }
        // Reads the first-time flag, which defaults to true when the key was never stored.
        boolean showUIChoose = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).getConfig(S_PERMISSION_KEY,true, Boolean.class);
        FansConfirmDialog dialog = (FansConfirmDialog)new FansDialog.FansDialogBuilder(FansConfirmDialog.class, fragmentActivity).setPageName("ShowCamera").setTag("ShowCamera").build();
        // Without the settings path the dialog always uses first-time wording and an allow button,
        // and the stored flag is left unchanged.
        if(!needSetting){
            showUIChoose = true;
        }
        boolean finalShowUIChoose = showUIChoose;
        boolean finalC = c;
        if(dialog != null){
            // On a first visit the dialog shows the first-time title and description with allow
            // and not-allow buttons. On later visits it shows the camera description, with allow
            // and not-allow when c is true, or know and go-to-settings when the system would not
            // show its rationale.
            dialog.setTitle(showUIChoose ? R.string.setting_per_dialog_title : R.string.setting_per_sec_dialog_title)
                .setDes(showUIChoose ? R.string.setting_per_dialog_des:R.string.camera_permission_dialog_des)
                .setCancelText(showUIChoose || c ? R.string.not_allow : R.string.know)
                .setConfirmText(showUIChoose || c ? R.string.allow : R.string.go_setting)
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a later visit with no rationale due, the system prompt may not appear, so
                    // confirm opens the app settings screen instead of requesting.
                    if(!finalShowUIChoose && !finalC){
                        PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                    }else{
                        // With a launcher the answer goes to its callback, and the launcher must
                        // accept a String array; otherwise it arrives in the activity's
                        // onRequestPermissionsResult with PERMISSION_REQUEST.
                        if(item != null){
                            item.launch(new String[]{Manifest.permission.CAMERA});
                        }else{
                            ActivityCompat.requestPermissions(fragmentActivity
                                    , new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                        }
                    }
                    dialog.dismiss();
                }
            }).show();
            // Cleared right after showing, so later calls use the second-visit wording even if
            // this dialog was cancelled.
            if(showUIChoose && needSetting){
                MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_PERMISSION_KEY, false, Boolean.class);
            }
        }
        return false;
    }

    /**
     * Camera prompt that always uses first-time wording and hands both outcomes to the caller.
     * Cancel and confirm run after the dialog is dismissed, and no permission is requested here,
     * so the confirm runnable has to start the request itself.
     */
    public static boolean checkCameraPermissionRequest(@NonNull FragmentActivity fragmentActivity, @Nullable Runnable cancel, @Nullable Runnable confirm){
        if(checkCameraPermission(BaseUtil.getBaseContext())){
            return true;
        }
        if(fragmentActivity == null){
            return true;
        }
        FansConfirmDialog dialog = (FansConfirmDialog)new FansDialog.FansDialogBuilder(FansConfirmDialog.class, fragmentActivity).setPageName("ShowCamera").setTag("ShowCamera").build();
        if(dialog != null){
            dialog.setTitle(R.string.setting_per_dialog_title)
                    .setDes(R.string.setting_per_dialog_des)
                    .setCancelText(R.string.not_allow)
                    .setConfirmText(R.string.allow)
                    .setCancelClick(view -> {
                        dialog.dismiss();
                        if(cancel != null){
                            cancel.run();
                        }
                    }).setConfirmClick(view -> {
                        dialog.dismiss();
                        if(confirm != null){
                            confirm.run();
                        }
                    }).show();
        }
        return false;
    }

    /**
     * Generic single-permission check. When the permission is granted, permissionGranted runs
     * synchronously, so callback must not be null. When it is denied, a request starts, and its
     * answer comes back through the launcher or through onRequestPermissionsResult with
     * requestCode, not through callback.
     */
    public static void checkPermission(ActivityResultLauncher item, Activity activity, String permissionName, int requestCode, FansPermissionCallback callback) {
        if (activity == null || StringUtils.isEmpty(permissionName)) {
            return;
        }

        int res = ContextCompat.checkSelfPermission(activity, permissionName);

        if (res == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else if (res == PackageManager.PERMISSION_DENIED) {
            if(item != null){
                item.launch(new String[]{permissionName});
            }else{
                ActivityCompat.requestPermissions(activity, new String[]{permissionName}, requestCode);
            }
        } else if (res == -2) {
            callback.permissionDeniedForever();
        }
    }

    /**
     * Shows a single-button notice with the given title and message; the button, labelled know,
     * opens this app's settings screen. An empty message shows nothing.
     */
    public static void showToAppSettingDialog(Activity activity, String title, String message) {
        if (activity == null || StringUtils.isEmpty(message)) {
            return;
        }

        AUNoticeDialog dialog = new AUNoticeDialog(activity, title, message, activity.getString(R.string.know), "");
        dialog.setPositiveListener(()-> PhoneUtil.goToAppSetting(BaseUtil.getBaseContext()));
        dialog.show();
    }
    /**
     * Photo-read check with no dialog: if the system would show its rationale, the permission is
     * requested directly; otherwise the app settings screen opens. The rationale query is also
     * false before the first request ever made, so a first check goes to settings rather than to
     * the system prompt, and below API 23 it always goes to settings.
     */
    public static boolean checkPhotoPermissionRequest(@Nullable ActivityResultLauncher item, @NonNull FragmentActivity fragmentActivity){
        if(checkReadPhotoPermission(BaseUtil.getBaseContext())){
            return true;
        }
        if(fragmentActivity == null){
            return false;
        }

        boolean c = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            c = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(c){
            // The launcher receives a String array here; without one, the answer arrives with
            // PERMISSION_READ_EXTERNAL_STORAGE_REQUEST.
            if(item != null){
                item.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }else{
                ActivityCompat.requestPermissions(fragmentActivity
                        , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE_REQUEST);
            }
        }else{
            PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
        }
        return false;
    }

    public static boolean checkCameraPermission(Context context){
        return PermissionCompat.isGranted(context, Manifest.permission.CAMERA);
    }
    public static boolean checkReadPhotoPermission(Context context){
        return PermissionCompat.isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkStorageWritePermission(Context context){
        return PermissionCompat.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCalendarPermission(Context context){
            return PermissionCompat.isGranted(context, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Storage-write check for H5 pages. It follows the same first-time flag and wording rules as
     * the camera check, using the storage flag and texts. When callback is given, the answer
     * returns through H5Activity.requestPermissions rather than onRequestPermissionsResult. There
     * is no lastCheckPermission guard, so repeated calls show the dialog each time.
     */
    public static boolean checkStoragePermissionRequest(H5Activity fragmentActivity, RequestPermissionsResultCallback callback, boolean needSetting){
        if(checkStorageWritePermission(BaseUtil.getBaseContext())){
            return true;
        }
        if(fragmentActivity == null){
            return false;
        }
        boolean c = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            c = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean showUIChoose = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).getConfig(S_PERMISSION_STORAGE_KEY,true, Boolean.class);
        FansConfirmDialog dialog = (FansConfirmDialog)new FansDialog.FansDialogBuilder(FansConfirmDialog.class, fragmentActivity).setPageName("ShowStorage").setTag("ShowStorage").build();
        if(!needSetting){
            showUIChoose = true;
        }
        boolean finalShowUIChoose = showUIChoose;
        boolean finalC = c;
        if(dialog != null){
            dialog.setTitle(showUIChoose ? R.string.save_album_first_dialog_title : R.string.save_album_permission_dialog_title)
                    .setDes(showUIChoose ? R.string.save_album_first_dialog_des:R.string.save_album_permission_dialog_des)
                    .setCancelText(showUIChoose || c ? R.string.not_allow : R.string.know)
                    .setConfirmText(showUIChoose || c ? R.string.allow : R.string.go_setting)
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!finalShowUIChoose && !finalC){
                        PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                    }else{
                        if(fragmentActivity != null){
                            if(callback != null){
                                fragmentActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST, callback);
                            }else{
                                ActivityCompat.requestPermissions(fragmentActivity
                                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST);
                            }
                        }else{
                            ActivityCompat.requestPermissions(fragmentActivity
                                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST);
                        }

                    }
                    dialog.dismiss();
                }
            }).show();
            if(showUIChoose && needSetting){
                MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_PERMISSION_STORAGE_KEY, false, Boolean.class);
            }
        }
        return false;
    }
    /**
     * Same flow for a plain Activity; the launcher is given a single permission String rather than
     * an array, so it must be registered with a single-permission contract.
     */
    public static boolean checkStoragePermissionRequest(Activity fragmentActivity, ActivityResultLauncher item, boolean needSetting){
        if(checkStorageWritePermission(BaseUtil.getBaseContext())){
            return true;
        }
        if(fragmentActivity == null){
            return false;
        }
        boolean c = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            c = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        boolean showUIChoose = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).getConfig(S_PERMISSION_STORAGE_KEY,true, Boolean.class);
        FansConfirmDialog dialog = (FansConfirmDialog)new FansDialog.FansDialogBuilder(FansConfirmDialog.class, fragmentActivity).setPageName("ShowStorage").setTag("ShowStorage").build();
        if(!needSetting){
            showUIChoose = true;
        }
        boolean finalShowUIChoose = showUIChoose;
        boolean finalC = c;
        if(dialog != null){
            dialog.setTitle(showUIChoose ? R.string.save_album_first_dialog_title : R.string.save_album_permission_dialog_title)
                    .setDes(showUIChoose ? R.string.save_album_first_dialog_des:R.string.save_album_permission_dialog_des)
                    .setCancelText(showUIChoose || c ? R.string.not_allow : R.string.know)
                    .setConfirmText(showUIChoose || c ? R.string.allow : R.string.go_setting)
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!finalShowUIChoose && !finalC){
                        PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                    }else{
                        if(item != null){
                            item.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }else{
                            ActivityCompat.requestPermissions(fragmentActivity
                                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST);
                        }
                    }
                    dialog.dismiss();
                }
            }).show();
            if(showUIChoose && needSetting){
                MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_PERMISSION_STORAGE_KEY, false, Boolean.class);
            }
        }
        return false;
    }


    /**
     * Requests storage write, first showing an explanatory notice only when the system says a
     * rationale is due. The notice text is permission_write_storage formatted with the app name,
     * and its button goes on to request. Below API 23 showRequest stays true, so the notice always
     * shows.
     */
    public static void toLaunchPermission(@NonNull Activity fragmentActivity, @NonNull ActivityResultLauncher launcher) {
        boolean showRequest = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showRequest = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!showRequest) {
            launchPermission(fragmentActivity, launcher);
        } else {
            String message = String.format(fragmentActivity.getString(R.string.permission_write_storage), fragmentActivity.getString(R.string.app_name));
            AUNoticeDialog dialog = new AUNoticeDialog(fragmentActivity, "", message, fragmentActivity.getString(R.string.know), "");
            dialog.setPositiveListener(() -> launchPermission(fragmentActivity, launcher));
            dialog.show();
        }
    }

    /**
     * The launcher gets a single String, so it must use a single-permission contract; without a
     * launcher the answer goes to onRequestPermissionsResult with PERMISSION_STORAGE_REQUEST.
     */
    private static void launchPermission(@NonNull Activity fragmentActivity, @NonNull ActivityResultLauncher launcher) {
        if (fragmentActivity != null && launcher != null) {
            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(
                fragmentActivity,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                PERMISSION_STORAGE_REQUEST);
        }
    }

    /**
     * H5Activity counterpart of toLaunchPermission, delivering the answer to callback instead of
     * to a launcher.
     */
    public static void toRequestStoragePermission(@NonNull H5Activity fragmentActivity, @NonNull RequestPermissionsResultCallback callback) {
        boolean showRequest = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showRequest = fragmentActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!showRequest) {
            requestStoragePermission(fragmentActivity, callback);
        } else {
            String message = String.format(fragmentActivity.getString(R.string.permission_write_storage), fragmentActivity.getString(R.string.app_name));
            AUNoticeDialog dialog = new AUNoticeDialog(fragmentActivity, "", message, fragmentActivity.getString(R.string.know), "");
            dialog.setPositiveListener(() -> requestStoragePermission(fragmentActivity, callback));
            dialog.show();
        }
    }

    private static void requestStoragePermission(@NonNull H5Activity fragmentActivity, @NonNull RequestPermissionsResultCallback callback) {
        if (fragmentActivity != null && callback != null) {
            fragmentActivity.requestPermissions(
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                PERMISSION_STORAGE_REQUEST,
                callback);
        } else {
            ActivityCompat.requestPermissions(
                fragmentActivity,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                PERMISSION_STORAGE_REQUEST);
        }
    }

}
