/*
 * Decides whether the app may draw overlay windows and, when asked, leads the user to the screen
 * that grants it. The private constructor of the lazily created singleton detects the vendor ROM
 * once into romType, and both checkPermission and applyPermission branch on that value and on the
 * API level. Checks go to vendor helper classes or to the platform canDrawOverlays call. Requests
 * first show a one-button hint dialog through showConfirmDialog and run the vendor or settings
 * step from its click callback. The isDialogShown flag is shared by all requests and keeps a
 * second hint from opening while one is up.
 */
package com.beldanex.fans.util.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.beldanex.fans.R;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>
 * 悬浮窗，权限检测、申请
 */

public class FloatWindowUtil {
    private static final String TAG = "FloatWindowUtil";

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees a fully
     * constructed object.
     */
    private volatile static FloatWindowUtil instance;
    /**
     * Set once a hint dialog is shown and cleared on its button click or its dismissal; while
     * true, showConfirmDialog does nothing.
     */
    private boolean isDialogShown = false;
    private Dialog dialog;

    /**
     * Last result computed by checkPermission, written only on the paths where a check actually
     * runs.
     */
    private boolean hasPermission;
    private RomType romType = RomType.COMMON;

    /**
     * First match wins: later vendor checks run only while romType is still COMMON, so a MIUI
     * device is never re-tagged as Meizu, Huawei or 360. A MIUI ROM is narrowed further to
     * AFTER_MIUI_V8 when MiuiUtils reports version 8 or newer.
     */
    private FloatWindowUtil() {
        if (RomUtils.checkIsMiuiRom()) {
            romType = RomType.MIUI;
            if (MiuiUtils.isAfterMiuiV8()) {
                romType = RomType.AFTER_MIUI_V8;
            }
        }
        if (romType == RomType.COMMON && RomUtils.checkIsMeizuRom()) {
            romType = RomType.MEIZU;
        }
        if (romType == RomType.COMMON && RomUtils.checkIsHuaweiRom()) {
            romType = RomType.HUAWEI;
        }
        if (romType == RomType.COMMON && RomUtils.checkIs360Rom()) {
            romType = RomType.ROM_360;
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static FloatWindowUtil getInstance() {
        if (instance == null) {
            synchronized (FloatWindowUtil.class) {
                if (instance == null) {
                    instance = new FloatWindowUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a null context. A check runs only on Meizu, 360 or either MIUI type, or on
     * API levels above 24; any other ROM on API 24 or lower is reported as granted. Below API 23
     * the switch picks the vendor helper, with AFTER_MIUI_V8 falling to the default common check;
     * from API 23 on every ROM uses the common check. Example: a MIUI device on API 22 calls
     * MiuiUtils, while a COMMON ROM on API 26 asks canDrawOverlays.
     */
    public boolean checkPermission(Context context) {

        if (context == null) {
            return false;
        } else if (romType == RomType.MEIZU || romType == RomType.ROM_360 || romType == RomType.MIUI || romType == RomType.AFTER_MIUI_V8 || Build.VERSION.SDK_INT > 24) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                switch (romType) {
                    case MIUI:
                        hasPermission = miuiPermissionCheck(context);
                        break;
                    case MEIZU:
                        hasPermission = meizuPermissionCheck(context);
                        break;
                    case HUAWEI:
                        hasPermission = huaweiPermissionCheck(context);
                        break;
                    case ROM_360:
                        hasPermission = qikuPermissionCheck(context);
                        break;
                    default:
                        hasPermission = commonROMPermissionCheck(context);
                        break;
                }
            } else {
                hasPermission = commonROMPermissionCheck(context);
            }

            return hasPermission;
        } else {
            return true;
        }
    }

    private boolean huaweiPermissionCheck(Context context) {
        return HuaweiUtils.checkFloatWindowPermission(context);
    }

    private boolean miuiPermissionCheck(Context context) {
        return MiuiUtils.checkFloatWindowPermission(context);
    }

    private boolean meizuPermissionCheck(Context context) {
        return MeizuUtils.checkFloatWindowPermission(context);
    }

    private boolean qikuPermissionCheck(Context context) {
        return QikuUtils.checkFloatWindowPermission(context);
    }

    /**
     * Meizu devices always go to the Meizu helper. Otherwise result starts as true, so permission
     * is reported as granted below API 23 and when the reflective call throws and is logged. From
     * API 23 on, result holds the value returned by Settings.canDrawOverlays, which is looked up
     * by reflection.
     */
    private boolean commonROMPermissionCheck(Context context) {

        if (romType == RomType.MEIZU) {
            return meizuPermissionCheck(context);
        }

        Boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                LoggerFactory.getTraceLogger().error(TAG, e);
            }
        }

        return result;
    }

    /**
     * Does nothing for a null context. Below API 23 the vendor-specific request runs first, and
     * commonROMPermissionApply then runs in every case. Any dialog that later call would open is
     * suppressed by isDialogShown while the first one is showing.
     */
    public void applyPermission(Context context) {

        if (context == null) {
            return;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            switch (romType) {
                case MIUI:
                    miuiROMPermissionApply(context);
                    break;
                case MEIZU:
                    meizuROMPermissionApply(context);
                    break;
                case HUAWEI:
                    huaweiROMPermissionApply(context);
                    break;
                case ROM_360:
                    ROM360PermissionApply(context);
                    break;
                default:
                    commonROMPermissionApply(context);
                    break;
            }
        }
        commonROMPermissionApply(context);
    }

    /**
     * Each vendor apply method follows the same pattern: it shows the hint dialog, then on
     * confirmation hands the context to the vendor helper, and otherwise logs the refusal.
     */
    private void ROM360PermissionApply(final Context context) {

        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    QikuUtils.applyPermission(context);
                } else {
                    LoggerFactory.getTraceLogger().error(TAG, "ROM:360, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void huaweiROMPermissionApply(final Context context) {

        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    HuaweiUtils.applyPermission(context);
                } else {
                    LoggerFactory.getTraceLogger().error(TAG, "ROM:huawei, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void meizuROMPermissionApply(final Context context) {

        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MeizuUtils.applyPermission(context);
                } else {
                    LoggerFactory.getTraceLogger().error(TAG, "ROM:meizu, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * Reached only from the MIUI switch case; AFTER_MIUI_V8 goes through the default branch to
     * commonROMPermissionApply instead.
     */
    private void miuiROMPermissionApply(final Context context) {

        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    MiuiUtils.applyMiuiPermission(context);
                } else {
                    LoggerFactory.getTraceLogger().error(TAG, "ROM:miui, user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    /**
     * Picks Meizu by asking RomUtils again rather than by reading romType. From API 23 on,
     * confirming the dialog opens the system overlay-permission screen for this package; below API
     * 23 on other ROMs nothing happens.
     */
    private void commonROMPermissionApply(final Context context) {

        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            showConfirmDialog(context, new OnConfirmResult() {
                @Override
                public void confirmResult(boolean confirm) {
                    if (confirm) {
                        try {
                            Class clazz = Settings.class;
                            // The action name is read by reflection from
                            // Settings.ACTION_MANAGE_OVERLAY_PERMISSION, and any failure in this
                            // block is logged rather than thrown.
                            Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                            Intent intent = new Intent(field.get(null).toString());
                            // NEW_TASK is needed because the context may not be an Activity, and
                            // starting an activity from a non-Activity context without this flag
                            // throws.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package: URI targets this app's own entry on the settings
                            // screen.
                            Uri uri = Uri.parse("package:" + context.getPackageName());
                            intent.setData(uri);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LoggerFactory.getTraceLogger().error(TAG, e);
                        }
                    } else {
                        LoggerFactory.getTraceLogger().debug(TAG, "user manually refuse OVERLAY_PERMISSION");
                    }
                }
            });
        }
    }

    /**
     * Drops the request while a hint is already up. The single button reports true to the
     * callback, dismisses the dialog and clears isDialogShown. The dismiss listener clears the
     * flag too, so a dialog closed any other way also lets the next request through. The flag is
     * set only after show() returns.
     */
    private void showConfirmDialog(final Context context, final OnConfirmResult result) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (!isDialogShown) {
            if (context == null) {
                return;
            }

            final FansSingleBtnDialog dialog = new FansDialog.FansDialogBuilder<>(FansSingleBtnDialog.class, context).build();
            dialog.setContent(context.getString(R.string.float_window_hint))
                    .setBtnStr(context.getString(R.string.float_window_go_to_permission))
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirmResult(true);
                            dialog.dismiss();
                            isDialogShown = false;
                        }
                    });

            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    isDialogShown = false;
                }
            });
            dialog.show();
            isDialogShown = true;
        }

    }

    /**
     * Detected once in the constructor; COMMON means no vendor check matched.
     */
    private enum RomType {
        MIUI, HUAWEI, MEIZU, ROM_360, AFTER_MIUI_V8, COMMON
    }

    /**
     * Callback from showConfirmDialog; the button handler shown here always passes true.
     */
    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }
}
