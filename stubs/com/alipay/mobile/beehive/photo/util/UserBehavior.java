// Stand-in for the mPaaS beehive behaviour report: no report back end here, the event is logged.
package com.alipay.mobile.beehive.photo.util;

public class UserBehavior {
    public static void reportUnusableEvent(String biz, String action, String result) {
        PhotoLogger.warn("UserBehavior", biz + "/" + action + ": " + result);
    }
}
