/*
 * Dispatches named commands sent by the AR scene to handlers for analytics logging, gallery data,
 * model loading and the collection-item HUD. A handler that answers does so through the Callback,
 * and ArBaseFragment passes that JSON result back to the scene. spmLog, openHUD and
 * closeCollectionItemHUD never call the callback. Unknown names are ignored.
 */
package com.beldanex.fans.biz.argallery;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.argallery.ui.ArHUD;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.util.FansToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ArCommand {

    private static final String LOG_TAG = "ArCommand";

    /**
     * Receives the command's JSON answer; for getGalleryInfo, this can happen later, after a
     * network load finishes.
     */
    interface Callback {
        void onCompleted(JSONObject result);
    }

    public static void execute(Context context, String cmd, JSONObject args, Callback callback) {
        // args is dereferenced here, so callers must pass a non-null object; ArBaseFragment passes
        // an empty one when the scene sends no arguments.
        Log.d(LOG_TAG, String.format("method = %s, args = %s", cmd, args.toJSONString()));

        // Names match case-sensitively; a name with no branch does nothing and makes no callback.
        if (cmd.equals("spmLog")) {
            spmLog(context, args, callback);
        } else if (cmd.equals("getGalleryInfo")) {
            getGalleryInfo(context, args, callback);
        } else if (cmd.equals("LoadModel")) {
            loadModel(context, args, callback);
        } else if (cmd.equals("openCollectionItemHUD")) {
            openHUD(context, args, callback);
        } else if (cmd.equals("closeCollectionItemHUD")) {
            ArHUD.dismiss();
        } else if (cmd.equals("isCollectionItemHUDOpened")) {
            isHUDOpened(callback);
        }
    }

    /**
     * Maps scene event ids to page tracking ids and reports an exposure, and for button events
     * also a click, with themeId as the only parameter when present.
     */
    private static void spmLog(Context context, JSONObject args, Callback callback) {
        if (context == null || args == null)
            return;

        String eventId = args.getString("eventId");
        if (eventId == null)
            return;

        Map<String, String> params = new HashMap<>();
        String themeId = args.getString("themeId");
        if (themeId != null)
            params.put("themeId", themeId);

        // Cases with only a break report nothing; an id not listed is itself used as the tracking
        // id and is reported as both an exposure and a click.
        switch (eventId) {
            case "galleryExpose":
                break;
            case "shuttleButtonClicked":
                // 穿梭按钮
                SpmManager.expose(context,"a2811.b44752.c110310.d228308", params);
                SpmManager.click(context,"a2811.b44752.c110310.d228308", params);
                break;
            case "introductionExposed":
                // 藏品介绍，查看更多
                SpmManager.expose(context,"a2811.b44752.c110306", params);
                break;
            case "introductionButtonExposed":
                // 藏品介绍，入口
                SpmManager.expose(context,"a2811.b44752.c110306.d228301", params);
                SpmManager.click(context,"a2811.b44752.c110306.d228301", params);
                break;
            case "collectionItemClicked":
                SpmManager.expose(context,"a2811.b44752.c110306.d228306", params);
                SpmManager.click(context,"a2811.b44752.c110306.d228306", params);
                break;
            case "hudExposed":
                SpmManager.expose(context,"a2811.b44752.c110309", params);
                break;
            case "hudClosed":
                SpmManager.expose(context,"a2811.b44752.c110309.d228303", params);
                SpmManager.click(context,"a2811.b44752.c110309.d228303", params);
                break;

            case "galleryCreated":
                SpmManager.expose(context,"a2811.b44752.c110302", params);
                break;
            case "galleryEnter":
                break;
            case "shuttle":
                SpmManager.expose(context,"a2811.b44752.c110311", params);
                break;
            case "shuttleButtonExposed":
                SpmManager.expose(context,"a2811.b44752.c110310", params);
                break;
            case "galleryLeave":
                break;

            default:
                SpmManager.expose(context, eventId, params);
                SpmManager.click(context, eventId, params);
        }

    }

    /**
     * A gallery left in ArGallery.ARGALLERY is answered once and then cleared, so a later call
     * loads it again through ArGalleryLoader, whose error or gallery becomes the JSON result.
     */
    private static void getGalleryInfo(Context context, JSONObject args, Callback callback) {
        if (ArGallery.ARGALLERY != null) {
            callback.onCompleted(ArUtils.toJSONObject(ArGallery.ARGALLERY));
            ArGallery.ARGALLERY = null;
        } else {
            ArGalleryLoader loader = new ArGalleryLoader(context);
            loader.setListener((error, gallery) -> {
                if (error != null) {
                    callback.onCompleted(error.toJSONObject());
                } else {
                    callback.onCompleted(ArUtils.toJSONObject(gallery));
                }
            });
            loader.start();
        }
    }

    private static void loadModel(Context context, JSONObject args, Callback callback) {
        // Only key presence is checked, so a key mapped to null still passes; the result renames
        // resourceId to name and resourcePath to path.
        if (args.containsKey("resourceId") && args.containsKey("resourcePath")) {
            JSONObject result = new JSONObject();
            result.put("name", args.getString("resourceId"));
            result.put("path", args.getString("resourcePath"));
            callback.onCompleted(result);
        } else {
            callback.onCompleted(ArError.INVALID_ARGUMENT.toJSONObject());
        }
    }

    private static void openHUD(Context context, JSONObject args, Callback callback) {
        if (args == null)
            return;

        String type = args.getString("type");
        // "TEXT" matches in any case, while the media types must match exactly; empty content
        // shows a toast instead of the HUD.
        if (StringUtils.equalsIgnoreCase(type, "TEXT")) {

            String title = args.getString("title");
            String content = args.getString("content");
            if (StringUtils.isEmpty(content)) {
                FansToastUtil.showTips("该藏品介绍意外遗失在了虚空中...");
            } else {
                ArHUD.show(context, type, "", "", title, content);
            }

        } else if (type != null && type.length() != 0 && (
                type.equals(ArCollection.TYPE_AUDIO)
                        || type.equals(ArCollection.TYPE_VIDEO) || type.equals(ArCollection.TYPE_IMAGE))) {

            // A media HUD needs a thumbnail: without one nothing happens, and without a uri a
            // toast is shown instead of the HUD.
            String thumbnailUrl = args.getString("thumbnailUrl");
            if (thumbnailUrl == null || thumbnailUrl.length() == 0)
                return;

            String url = args.getString("uri");
            if (url == null || url.length() == 0) {
                FansToastUtil.showTips("这个藏品很棒！");
                return;
            }

            ArHUD.show(context, type, thumbnailUrl, url,"","");
        } else {
            FansToastUtil.showTips("这个藏品很棒！");
        }
    }

    private static void isHUDOpened(Callback callback) {
        JSONObject value = new JSONObject();
        // Answers {"isOpened": true} while the HUD is showing and false once it is dismissed.
        value.put("isOpened", !ArHUD.isDismissed());
        callback.onCompleted(value);
    }

}
