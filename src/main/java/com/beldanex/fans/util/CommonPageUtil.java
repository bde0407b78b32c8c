/*
 * Routes the app's navigation requests: it opens the agreement pages and H5 URLs in the Nebula
 * container, maps incoming deep-link URIs to web pages, the home or "my" page, or a system VIEW
 * intent, and launches an external app by component name. It also runs the privacy-consent flow,
 * where an agreement dialog and a denial dialog call each other until the user agrees or exits.
 * Consent state is read and written only through QuinoxlessPrivacyUtil.
 */
package com.beldanex.fans.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.PrivacyAgreementDialog;
import com.mpaas.nebula.adapter.api.MPNebula;

public class CommonPageUtil {

    private static final String ISUSERAGREED = "isUserAgreed";

    private static final String USER_AGREE_GROUP = "user_agree_group";

    // 用户使用协议
    public static final String USEPROFILE_URL =
            "https://render.alipay.com/p/yuyan/180020010001196791/preview.html?agreementId=AG01000072";

    // 隐私协议
    public static final String PRIVATEINFO_URL =
            "https://render.alipay.com/p/yuyan/180020010001196791/preview.html?agreementId=AG01000075";

    // 下载蚂蚁星球
    public static final String DOWNLOAD_URL =
            "https://m.fanplanet.example/download.html?fansurl=beldanex%3A%2F%2Fpage%2Fhome";

    /**
     * Logs the click under its SPM code, then opens the privacy agreement with a white title bar;
     * the activity is used only for that click log.
     */
    public static void gotoPrivateInfo(Activity context) {
        SpmManager.click(context, "a2811.b35323.c90212.d186863");
        Bundle bundle = new Bundle();
        bundle.putInt("titleBarColor", Color.WHITE);
        MPNebula.startUrl(PRIVATEINFO_URL, bundle);
    }

    /**
     * Same as gotoPrivateInfo, but with its own SPM code and the user agreement URL.
     */
    public static void gotoUseProfile(Activity context) {
        SpmManager.click(context, "a2811.b35323.c90212.d186862");
        Bundle bundle = new Bundle();
        bundle.putInt("titleBarColor", Color.WHITE);
        MPNebula.startUrl(USEPROFILE_URL, bundle);
    }

    public static void gotoPage(Uri uri) {
        try {
            if (uri == null) {
                goHome(null);
                return;
            }
            // A web link is matched either by host "web" or by path "/web", and the target URL
            // comes from its "url" query parameter.
            if ("web".equals(uri.getHost()) || "/web".equals(uri.getPath())) {
                String url = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(url)) {
                    goHome(null);
                } else {
                    String appid = uri.getQueryParameter("appid");
                    // With an appid, the URL must pass the offline-package check and opens inside
                    // that app. Without one, the URL's host must pass the domain check. A failed
                    // check goes home.
                    if (appid != null && PageRouteManager.checkOfflinePackageUrl(url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        MPNebula.startApp(uri.getQueryParameter("appid"), bundle);
                    } else if (appid == null && PageRouteManager.checkDomain(Uri.parse(url).getHost())) {
                        MPNebula.startUrl(url);
                    } else {
                        goHome(null);
                    }
                }
            } else if ("/home".equals(uri.getPath())) {
                goHome(null);
            } else if ("/my".equals(uri.getPath())) {
                goHome(null, false);
            } else {
                // Any other URI is given to the system. NEW_TASK is required because the base
                // context is not an activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseUtil.getBaseContext().startActivity(intent);
            }
        } catch (Exception ex) {
            // Any exception, for instance when no activity resolves the VIEW intent, also ends on
            // the home page.
            goHome(null);
        }
    }

    public static void goHome(Activity activity) {
        goHome(activity, true);
    }

    public static void goHome(Activity activity, boolean isHome) {
        // isHome picks the home deep link; false picks the "my" page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(isHome ? "beldanex://page/home" : "beldanex://page/my"));
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance and drops the activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // With no activity, the base context starts the intent, which the NEW_TASK flag above
            // allows.
            BaseUtil.getBaseContext().startActivity(intent);
        }

    }

    /**
     * 跳转h5页面
     */
    public static void gotoH5Page(String url) {
        // An empty or whitespace-only URL is ignored silently.
        if (StringUtils.isEmpty(url) || StringUtils.isSpace(url)) {
            return;
        }
        MPNebula.startUrl(url);
    }

    /**
     * 跳转h5页面
     */
    public static void gotoH5Page(String url, Bundle bundle) {
        // A null bundle is also ignored rather than opening the URL without extras.
        if (StringUtils.isEmpty(url) || StringUtils.isSpace(url) || bundle == null) {
            return;
        }
        MPNebula.startUrl(url, bundle);
    }

    /**
     * 打开微信
     */
    public static void openWechat(Context context) {
        if (context == null) {
            return;
        }
        // If the messaging app is not installed, the launch fails with ActivityNotFoundException
        // and nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 未安装微信时忽略
        }
    }


    /**
     * 显示用户协议弹窗
     */
    public static boolean showUserAgreeDialog(Context context, Runnable runnable) {
        // Returns false when consent was already given, so the caller may proceed at once. True
        // means the dialog is showing and runnable waits for the confirm click.
        if(QuinoxlessPrivacyUtil.isUserAgreed(context)){
            return false;
        }


        PrivacyAgreementDialog userAgreeDialog = new FansDialog
                .FansDialogBuilder<PrivacyAgreementDialog>(PrivacyAgreementDialog.class, context)
                .setPageName("showUserAgreeDialog")
                .setTag("showUserAgreeDialog")
                .build();
        // Declining does not end the flow; it opens the denial dialog, which can reopen this one
        // with the same runnable.
        userAgreeDialog.setCancelClick(v -> {
            userAgreeDialog.dismiss();
            showUserDeniedDialog(context, runnable);
        }).setConfirmClick(v -> {
            // Consent is stored before the broadcast and the runnable, so needShowUserAgreeDialog
            // already returns false when either runs.
            QuinoxlessPrivacyUtil.setUserAgreedState(context, true);
            userAgreeDialog.dismiss();
            QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(context);
            if(runnable != null){
                runnable.run();
            }
        }).show();
        return true;
    }

    public static boolean needShowUserAgreeDialog(Context context){
        // Only a check; it shows no UI.
        return !QuinoxlessPrivacyUtil.isUserAgreed(context);
    }

    /**
     * 用户拒绝协议
     */
    private static void showUserDeniedDialog(Context context, Runnable runnable) {
        FansConfirmDialog userDeniedDialog = new FansDialog
                .FansDialogBuilder<>(FansConfirmDialog.class, context)
                .setPageName("showUserDeniedDialog")
                .setTag("showUserDeniedDialog")
                .build();
        // The denial dialog cannot be cancelled, so the user must choose between exiting the app
        // and viewing the agreement again.
        userDeniedDialog.hideTitleView(true)
                .notAllowCancel(true)
                .setDes(R.string.user_denied_msg)
                .setCancelText(R.string.exit_app)
                .setCancelViewTextColor(ContextCompat.getColor(context, R.color.textColorRed))
                .setConfirmText(R.string.view_again)
                .setCancelClick(v -> {
                    userDeniedDialog.dismiss();
                    // Exiting ends the whole process without storing any consent, so the agreement
                    // dialog appears again on the next launch.
                    System.exit(0);
                })
                .setConfirmClick(v -> {
                    userDeniedDialog.dismiss();
                    showUserAgreeDialog(context, runnable);
                })
                .show();
    }

}
