/*
 * Shared helpers for push handling: the action and extra names used by the service and its
 * receiver, routing a message URL to an in-app link, and creating the notification channel.
 * encodeUrl turns a push target into a URI: a missing or unknown-type target falls back to the
 * home page, a universal link is wrapped as a web page only when its host passes
 * PageRouteManager.checkDomain, and any other type is used as is.
 */
package com.beldanex.fans.foundation.messagepush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.pagerouter.PageRouteManager;

public class Util {
    public static final String ACTION_CLICK_MESSAGE = "com.beldanex.fans.messagepush.clickmessage";
    public static final String ACTION_CANCEL_MESSAGE = "com.beldanex.fans.messagepush.cancelmessage";
    public static final String MESSAGE_KEY = "NOTIFICATION_MESSAGE";

    /**
     * Started from the base context rather than an activity, so FLAG_ACTIVITY_NEW_TASK is needed;
     * the other flags bring an existing task to the front.
     */
    public static void handleMessageClick(String url) {
        Uri uri = encodeUrl(url);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BaseUtil.getBaseContext().startActivity(intent);
    }

    public static Uri encodeUrl(String target) {
        String defaultUrl = "beldanex://page/home";
        Uri uri = Uri.parse(defaultUrl);

        // Uri.parse throws on a null target rather than returning null, so a message without a
        // URL falls back to the home page here.
        if (target == null) {
            return uri;
        }
        Uri sourceUri = Uri.parse(target);
        if (sourceUri == null) {
            return uri;
        }

        if (PageRouteManager.getUrlType(sourceUri).equals(PageRouteManager.UrlType.UNIVERSAL_LINK)) {
            if (PageRouteManager.checkDomain(sourceUri.getHost())) {
                return Uri.parse("beldanex://web" + "?url=" + Uri.encode(target));
            } else {
                return uri;
            }
        } else if (PageRouteManager.getUrlType(sourceUri).equals(PageRouteManager.UrlType.UNKNOWN)) {
            return uri;
        }
        // Target types other than universal links and UNKNOWN are returned unchanged.
        return sourceUri;
    }

    /**
     * Uses NotificationChannel, which exists only from Android O, so callers check the SDK level
     * first; a null context or manager is a no-op.
     */
    public static void createNotificationChannelIfNecessary(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        // The channel's id is the package name, as the notifications name it.
        if (nm.getNotificationChannel(context.getPackageName())
                == null) { // not exist
            // Android keeps a channel's importance once it is created, so changing this has no
            // effect on devices that already have the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel =
                    new NotificationChannel(
                            context.getPackageName(),
                            context.getResources()
                                    .getString(R.string.notification_channel_name),
                            importance);
            nm.createNotificationChannel(channel);
        }
    }
}
