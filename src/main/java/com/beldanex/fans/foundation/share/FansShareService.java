/*
 * Wraps the framework ShareService for one Activity. The constructor looks the service up and
 * registers the app name and each platform's ids. share then routes a request through an
 * installed-client check for QQ and Weibo, then a title and content check, and finally a silent
 * share on the chosen channel. The same instance also copies links to the clipboard, with an
 * optional completion callback and toast, and saves bitmaps to the media gallery. Static helpers
 * report whether a package has a launcher entry.
 */
package com.beldanex.fans.foundation.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.service.ShareService;
import com.beldanex.fans.R;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.ToastUtil2;
import com.mpaas.framework.adapter.api.MPFramework;

public class FansShareService {

    /**
     * Per-platform credentials handed to the service in initService; DINGDING_APP_ID is public so
     * other classes can read it.
     */
    private static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    private static final String WEIBO_APP_SECRET = "";
    private static final String WEIBO_REDIRECT_URL = "http://alipay.com";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    public static final String DINGDING_APP_ID = "YOUR_DINGDING_APP_ID";
    private static final Logger logger = LogManager.getLogger(FansShareService.class);

    /**
     * May be null: then no app name is registered, no channel is intercepted, clip copies nothing
     * and imageSave returns an empty string.
     */
    private Activity activity;
    /**
     * Looked up once per instance in initService and reused by every share; getService exposes the
     * same object.
     */
    private ShareService service;


    public FansShareService(Activity activity) {
        this.activity = activity;
        initService();
    }

    private void initService() {
        // The cast assumes the framework returns a ShareService for this name; every later call in
        // this class dereferences it.
        service =
                (ShareService) MPFramework.getExternalService(ShareService.class.getName());

        if (activity != null) {
            service.setAppName(activity.getString(R.string.app_name));
        }
        service.initWeiBo(WEIBO_APP_ID, WEIBO_APP_SECRET, WEIBO_REDIRECT_URL);
        service.initAlipayContact(ALIPAY_APP_ID);
        service.initWeixin(WECHAT_APP_ID, WECHAT_APP_SECRET);
        service.initQQ(QQ_APP_ID);
        service.initDingDing(DINGDING_APP_ID);
    }


    /**
     * The install check runs before the content check. For example, channel 512 with no QQ client
     * shows a toast and returns even for valid content, and the listener is never called.
     */
    public void share(ShareContent shareContent, int channel, ShareListener listener) {
        if (isChannelIntercept(channel)) {
            return;
        }

        doShare(shareContent, channel, listener);
    }

    /**
     * Invalid content returns without any callback. A null listener leaves whatever listener an
     * earlier call set on the shared service in place.
     */
    private void doShare(ShareContent shareContent, int channel, ShareListener listener) {
        if (!check(shareContent)) {
            return;
        }

        if (listener != null) {
            service.setShareActionListener(listener);
        }

        // The app name is sent with every share, with a fixed fallback name when there is no
        // activity.
        service.silentShare(shareContent, channel, activity == null ? "鲸探" : activity.getString(R.string.app_name));
    }

    // QQ (512) and Weibo (4) need the client app installed
    private boolean isChannelIntercept(int channel) {
        if (null == activity) {
            // Without an activity there is no context for the install checks or toasts, so nothing
            // is blocked.
            return false;
        }
        if (512 == channel && !isQQClientAvailable(activity)) {
            ToastUtil2.showToast(activity, activity.getString(R.string.qq_not_installed));
            return true;
        }
        if (4 == channel && !isSinaInstalled(activity)) {
            ToastUtil2.showToast(activity, activity.getString(R.string.weibo_not_installed));
            return true;
        }
        return false;
    }

    /**
     * Fails on null content, an empty title or empty body text; other fields are not checked. It
     * is public so callers can validate before sharing.
     */
    public boolean check(ShareContent shareContent) {
        if (null == shareContent) {
            return false;
        }
        if (StringUtils.isEmpty(shareContent.getTitle())) {
            logger.error("share tile is empty");
            return false;
        }
        if (StringUtils.isEmpty(shareContent.getContent())) {
            logger.error("share content is empty");
            return false;
        }
        return true;
    }




    public void clip(String link) {

        if (null == link || StringUtils.isEmpty(link)) {
            return;
        }

        if (activity != null) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // The link is stored as a raw URI clip under a fixed label, not as plain text.
            ClipData clip = ClipData.newRawUri("Label", Uri.parse(link));
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * listener must be non-null. onComplete gets the caller's errCode even when clip copied
     * nothing, for example for an empty link or a null activity.
     */
    public void clip(String link, int errCode, ShareListener listener) {
        clip(link);
        listener.onComplete(errCode);
        if (activity != null && activity.getString(R.string.share_link_copied) != null) {
            FansToastUtil.showShortOk(activity.getString(R.string.share_link_copied));
        }
    }


    /**
     * 判断手机中是否安装某个应用
     *
     * @param appPackageName 应用的包名
     */
    public static boolean isAppInstalled(Context context, String appPackageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取应用的启动Intent
        Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
        // A package with no launcher activity yields a null intent and so counts as not installed.
        if (intent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测手机qq 是否安装
     */
    public static boolean isQQClientAvailable(Context context) {
        // Either of two QQ package names counts as installed.
        return isAppInstalled(context, "com.tencent.qqlite") || isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 检测手机微博是否安装
     */
    public static boolean isSinaInstalled(Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    /**
     * 将bitmap 保存到 相册
     */
    public String imageSave(Bitmap bitmap, String saveName, String description) {
        // Returns an empty string, not null, for a missing bitmap or activity; insertImage itself
        // may still return null.
        if (bitmap == null || activity == null) {
            return "";
        }

        if (StringUtils.isEmpty(saveName)) {
            // The default name is "Fans" followed by the epoch milliseconds at the call.
            saveName = "Fans" + System.currentTimeMillis();
        }
        // A missing description is saved as an empty one.
        if (StringUtils.isEmpty(description)) {
            description = "";
        }

        //保存到 相册
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, saveName, description);

        return url;
    }


    public ShareService getService() {
        return service;
    }


}
