/*
 * Shows short toasts through one lazily created, shared ToastHelper, each with an icon chosen by
 * the kind of message, using the base application context so callers need no Context. The typed
 * show methods drop null or empty messages, while the showTips overloads pass any message straight
 * through. dismissToast goes to the same helper, so it can cancel a toast shown by any of these
 * methods.
 */
package com.beldanex.fans.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uiwidget.toast.ToastHelper;
import com.beldanex.fans.uiwidget.toast.ToastInfo;

public class FansToastUtil {

    /**
     * Volatile so that a thread which sees a non-null value from the unlocked check also sees a
     * fully constructed helper.
     */
    private static volatile ToastHelper sToastHelper;

    /**
     * Creates the helper on first use; the null check sits outside the lock and is repeated
     * inside it.
     */
    private static ToastHelper getToastHelper() {
        if (sToastHelper == null) {
            synchronized (FansToastUtil.class) {
                if (sToastHelper == null) {
                    sToastHelper = new ToastHelper();
                }
            }
        }
        return sToastHelper;
    }

    public static void showNetworkBad(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showTips(msg, R.drawable.toast_network_error);
    }

    public static void showBizSuccess(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showTips(msg, R.drawable.toast_biz_success);
    }

    public static void showBizFailed(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showTips(msg, R.drawable.toast_biz_error);
    }

    public static void showTips(String msg,int iconResId) {
        ToastInfo info =new ToastInfo();
        info.setDrawableRes(iconResId).setTips(msg).setDuration(Toast.LENGTH_SHORT);
        getToastHelper().showToast(BaseUtil.getBaseContext(), info);
    }

    public static void showTips(String msg) {
        // Passes -1 in place of a drawable resource id; how ToastHelper treats it is up to that
        // class.
        showTips(msg, -1);
    }

    /*
      短提示
     */
    public static void showShortOk(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showTips(msg, R.drawable.toast_ok);
    }

    /*
      短提示
     */
    public static void showShortError(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showTips(msg, R.drawable.toast_false);
    }

    /**
     * 取消展示
     */
    public static void dismissToast() {
        getToastHelper().dismissToast();
    }
}
