/*
 * Fills in defaults for page, view and event tracking calls, then hands each one to its fullest
 * overload. An omitted page key or forEvent becomes an empty string, and an omitted business code
 * becomes BIZCODE. The event path copies every ext parameter into an AntEvent builder, then builds
 * and sends the event.
 */
package com.beldanex.fans.foundation.logger;

import android.app.Activity;
import android.view.View;

import com.alipay.mobile.common.logging.api.antevent.AntEvent;

import java.util.Map;

public class TorchManager {

    /**
     * Shared default business code; it is public and not final, so reassigning it changes every
     * later call that relies on the default.
     */
    public static String BIZCODE = "fensili";

    /**
     * Chains through the four-argument overload, so a missing page key becomes "" and the business
     * code then becomes BIZCODE.
     */
    public static void forPage(Activity activity, String pageType, Map<String, String> pageProperties) {
        forPage(activity, pageType, "", pageProperties);
    }

    public static void forPage(Activity activity, String pageType, String pageKey, Map<String, String> pageProperties) {
        forPage(activity, pageType, pageKey, BIZCODE, pageProperties);
    }

    public static void forPage(View view, String pageType, Map<String, String> pageProperties) {
        forPage(view, pageType, "", pageProperties);
    }

    public static void forPage(View view, String pageType, String pageKey, Map<String, String> pageProperties) {
        forPage(view, pageType, pageKey, BIZCODE, pageProperties);
    }

    public static void forPage(Activity activity, String pageType, String pageKey, String bizCode, Map<String, String> pageProperties) {

    }
    public static void forPage(View view, String pageType, String pageKey, String bizCode, Map<String, String> pageProperties) {

    }

    public void view(View view, Map<String, String> properties) {

    }


    /**
     * Same default chain as forPage: forEvent becomes "" and then bizCode becomes BIZCODE.
     */
    public static void forView(View view, String clickEvent, Map<String, String> buttonProperties) {
        forView(view, clickEvent,"", buttonProperties);
    }
    public static void forView(View view, String clickEvent,String forEvent, Map<String, String> buttonProperties) {
        forView(view, clickEvent,forEvent, BIZCODE, buttonProperties);
    }

    public static void forView(View view, String clickEvent,String forEvent,String bizCode, Map<String, String> buttonProperties) {
    }

    public static void event(String eventId, Map<String, String> extParams) {
        event(eventId, BIZCODE, extParams);
    }

    /**
     * extParams must not be null because its entries are iterated; an empty map sends the event
     * with only its ID and biz type set.
     */
    public static void event(String eventId,String bizCode, Map<String, String> extParams) {
        AntEvent.Builder eventBuilder = new AntEvent.Builder();
        eventBuilder.setEventID(eventId);
        eventBuilder.setBizType(bizCode);
        for (Map.Entry<String,String> entry : extParams.entrySet()){
            eventBuilder.addExtParam(entry.getKey(),entry.getValue());
        }
        eventBuilder.build().send();
    }

    public static void unbind(Activity activity, View view) {
    }
}
