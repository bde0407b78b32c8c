/*
 * Static helpers for the gallery feature. They open the drag, select, drawer and half-screen web
 * pages, route back home, and finish drawer pages with result codes that the opening page reads. A
 * web bridge call passes a selection list and max count to a native select page, and the model
 * that page returns is wrapped back into nested JSON for the web caller. Per-user preferences live
 * in a group named from the gallery group key plus the current user id, so every read and write
 * follows whoever is signed in at that moment. Images are downloaded and, when two URLs are given,
 * merged into one bitmap set as a view background.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.gallery.model.GalleryEditModel;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;
import com.beldanex.fans.nebula.EventObserverManager;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.gallery.GalleryDragActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryDrawerWebViewActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryHalfWebViewActivity;
import com.beldanex.fans.uicontroller.gallery.GallerySelectActivity;

public class GalleryUtils {

    //编辑皮肤上一个页面的类型
    public static final String GALLERY_EDIT_TYPE = "gallery_edit_type";
    //专辑详情编辑皮肤入口
    public static final String GALLERY_EDIT_TYPE_TEMPLATE_SKIN = "gallery_template_skin";
    //首页专辑编辑皮肤入口
    public static final String GALLERY_EDIT_TYPE_THEME = "gallery_theme";
    // 拖拽排序传参
    public static final String GALLERY_DRAG_BUNDLE_PARAM_KEY = "drag_list";
    // 首次进入弹框群组
    public static final String GALLERY_GROUP = "gallery_group";
    public static final String GALLERY = "GALLERY";
    // 图片选择跳转参数
    public static final String GALLERY_SELECT_BUNDLE_PARAM_KEY = "in_use_list";
    // 外链页面skinType
    public static final String GALLERY_SKIN_TYPE_KEY = "skinType";
    // 外链页面skinList
    public static final String GALLERY_SKIN_LIST_KEY = "skinList";
    // 外链页面集卡UID
    public static final String GALLERY_TARGET_UID = "targetUid";
    // 编辑页是否从3D页面打开标志
    public static final String GALLERY_BUNDLE_KEY_FROM = "gallery_bundle_key_from";
    // 编辑页最大选择个数
    public static final String GALLERY_BUNDLE_KEY_MAX_SELECT = "gallery_bundle_key_max_select";
    // 集卡最多展示个数
    public static final int GALLERY_MAX_SELECT = 16;
    // 点击时间间隔 ms
    public static int BUTTON_CLICK_INTERVAL_MS = 500;

    // 从集卡发布页取消，清除数据 ，返回集卡首页
    public static void goHomeAndClearSPOnCancel(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removes the introduction and skin-id draft keys from the current user's group before
        // leaving, so reads of those keys return their defaults afterwards.
        spGallerySkinClear(activity);
        PageRouteManager.goHome(activity, "ID_COLLECTION");
    }

    // 从集卡发布页发布成功，清除数据。 返回集卡首页
    public static void goHomeAndClearSPOnPublish(Activity activity, boolean isFromDiscover) {
        if (activity == null) {
            return;
        }
        spGallerySkinClear(activity);
        // The discovery route opens the favorite tab; any other caller goes back to the collection
        // home.
        if (isFromDiscover) {
            PageRouteManager.goHome(activity, Uri.parse("/page/discovery?activeTab=favorite"));
        } else {
            PageRouteManager.goHome(activity, "ID_COLLECTION");
        }
    }

    public static void startGalleryDrag(Activity activity, ActivityResultLauncher<Intent> launcher, Bundle bundle) {
        // Unlike startGallerySelect, a null bundle stops here, so the drag page is never opened
        // without extras.
        if (activity == null || bundle == null) {
            return;
        }
        Intent intent = new Intent(activity, GalleryDragActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Nothing is started when the launcher is null; the page's result comes back only through
        // the launcher's callback.
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    public static void startGallerySelect(Activity activity, ActivityResultLauncher<Intent> launcher, Bundle bundle) {
        if (activity == null) {
            return;
        }
        // The bundle is optional here, so the select page can open with no preselected list.
        Intent intent = new Intent(activity, GallerySelectActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    // 集卡多选选择bjs调用 scheme
    // &data={data:[{"valueType":"NFT","value":"3355672488765972480"},{"valueType":"SYSTEM","value":"sys_8"}]}
    public static void schemeToGallerySelect(H5Event event, H5BridgeContext bridgeContext) {
        // Sources are read in a fixed order. The list comes from the event's data, and the URL's
        // data query is read only when the event produced no list. The max count comes from the
        // event's maxCount, then from the URL's. Example: url "...?maxCount=0" with no maxCount in
        // the params reads 0 from the URL, which maps to 16.
        if (event == null) {
            return;
        }
        if (event.getParam() == null) {
            return;
        }

        JSONObject eventParam = event.getParam();
        String urlScheme = eventParam.getString("url");
        if (StringUtils.isEmpty(urlScheme)) {
            return;
        }

        // The bundle and model are created before parsing, so the page still opens with whatever
        // was filled in even if a later step throws.
        Bundle bundle = new Bundle();
        GalleryEditModel model = new GalleryEditModel();
        try {
            // 解析data数据
            if (eventParam.containsKey("data")) {
                String data = eventParam.getString("data");
                makeGalleryList(model, data);
            }
            // 解析最大可选集卡数
            if (eventParam.containsKey("maxCount")) {
                String maxCount = eventParam.getString("maxCount");
                // A non-numeric maxCount is ignored here, so the URL's maxCount is read instead.
                try {
                    int maxCountInt = Integer.parseInt(maxCount);
                    // Zero or negative counts fall back to GALLERY_MAX_SELECT: "5" gives 5, while
                    // "0" or "-3" give 16.
                    bundle.putInt(GalleryUtils.GALLERY_BUNDLE_KEY_MAX_SELECT, maxCountInt > 0 ? maxCountInt : GALLERY_MAX_SELECT);
                } catch (NumberFormatException ignore) {
                }
            }
            // Only a null list triggers the URL fallback. An event list that parses to an empty
            // array stays as it is, and the URL is not read.
            if (model.itemList == null) {
                Uri uri = Uri.parse(urlScheme);
                if (uri == null) {
                    return;
                }
                String data = uri.getQueryParameter("data");
                makeGalleryList(model, data);
            }
            // The URL's maxCount is read only when the event params set none. An empty value
            // leaves the max count unset.
            if (!bundle.containsKey(GalleryUtils.GALLERY_BUNDLE_KEY_MAX_SELECT)) {
                Uri uri = Uri.parse(urlScheme);
                if (uri == null) {
                    return;
                }
                String maxCount = uri.getQueryParameter("maxCount");
                if (!StringUtils.isEmpty(maxCount)) {
                    // A non-numeric URL value throws here and is caught below, so the bundle ends
                    // up with no max count while the parsed list is kept.
                    int maxCountInt = Integer.parseInt(maxCount);
                    bundle.putInt(GalleryUtils.GALLERY_BUNDLE_KEY_MAX_SELECT, maxCountInt > 0 ? maxCountInt : GALLERY_MAX_SELECT);
                }
            }
        } catch (Exception e) {
            // Parsing failures are only logged, and the page is still opened below with the values
            // collected so far.
            e.printStackTrace();
        }
        // The origin marker and the model are always added, even when the model's list is still
        // null.
        bundle.putString(GalleryUtils.GALLERY_BUNDLE_KEY_FROM, "3D");
        bundle.putSerializable(GalleryUtils.GALLERY_SELECT_BUNDLE_PARAM_KEY, model);
        try {
            // Any exception while opening the page is swallowed, so the bridge caller receives no
            // error.
            PageRouteManager.openNativePage(bridgeContext.getActivity(), Uri.parse(urlScheme), bundle);
        } catch (Exception ignore) {
        }
    }

    /**
     * 解析集卡列表数据
     */
    private static void makeGalleryList(GalleryEditModel model, String data) {
        // The literal "undefined" is skipped, as are empty strings, leaving itemList unchanged.
        if (model == null || StringUtils.isEmpty(data) || StringUtils.equals(data, "undefined")) {
            return;
        }
        // Two shapes are accepted: an object wrapping the array under "data", e.g. {"data":[...]},
        // or a bare array [...]. Any other JSON value leaves itemList unchanged.
        Object obj = JSONObject.parse(data);
        if (obj instanceof JSONObject) {
            JSONObject objj = (JSONObject) obj;
            if (objj != null && objj.containsKey("data")) {
                String arrayStr = objj.getString("data");
                // An empty inner "data" leaves the list null, so the caller falls back to the
                // URL's query.
                if (StringUtils.isEmpty(arrayStr)) {
                    return;
                }
                model.itemList = JSONObject.parseArray(arrayStr, GalleryThemeItemModel.class);
            }
        } else if (obj instanceof JSONArray) {
            model.itemList = JSONObject.parseArray(data, GalleryThemeItemModel.class);
        }
    }

    // bjs调用 scheme 多选集卡页面选择完之后返回数据
    // {"data":{"data":[{"valueType":"NFT","value":"1807"},{"valueType":"SYSTEM","value":"sys_8"}]}}
    public static void makeSchemeGallerySelectResult(JSONObject result, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        // The returned model is read under the drag key, not the select key, so the select page
        // has to put its result under GALLERY_DRAG_BUNDLE_PARAM_KEY.
        GalleryEditModel model = (GalleryEditModel) data.getExtras().getSerializable(GalleryUtils.GALLERY_DRAG_BUNDLE_PARAM_KEY);
        if (model == null) {
            return;
        }

        // Produces {"data":{"data":[...]}} inside result, matching the shape shown above. result
        // must be non-null.
        JSONObject objData = new JSONObject();
        JSONObject internalObjData = new JSONObject();
        internalObjData.put("data", JSONObject.toJSON(model.itemList));
        objData.put("data", internalObjData);
        result.put("data", objData);
    }

    // 判断是否需要展示引导
    public static boolean showGalleryFirstView(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return false;
        }
        // The default is true, so the guide shows until notifyGalleryFirstEnterSp stores false
        // under the same key. This group has no user-id suffix, so the flag is shared by every
        // user on the device.
        return SharedPreferencesManager.getInstance(context, GalleryUtils.GALLERY_GROUP).getBoolean(key, true);
    }

    // sp中保存引导展示状态
    public static void notifyGalleryFirstEnterSp(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        APSharedPreferences sp = SharedPreferencesManager.getInstance(context, GalleryUtils.GALLERY_GROUP);
        sp.putBoolean(key, false);
        sp.commit();
    }

    // 显示抽屉窗口
    public static void ShowDrawerWindow(ActivityResultLauncher<Intent> launcher, Activity act, Bundle bundle) {
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, GalleryDrawerWebViewActivity.class);
        // Launching through the launcher lets the result codes set by hideCommentWindow and
        // hideHistoryGalleryWindow reach the opener.
        intent.putExtras(bundle);
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    // 隐藏抽屉评论窗口
    // 给前端返回使用参数了commentNum
    public static void hideCommentWindow(Activity act, String commentCount) {
        if (act == null) {
            return;
        }
        // Only drawer pages are finished; any other activity stays open with no result set.
        if (act instanceof GalleryDrawerWebViewActivity) {
            Intent data = new Intent();
            // When the count is empty, no "commentNumStr" extra is added and the opener receives
            // an Intent without it.
            if (!StringUtils.isEmpty(commentCount)) {
                data.putExtra("commentNumStr", commentCount);
            }
            act.setResult(20002, data);
            act.finish();
        }
    }

    // 隐藏抽屉历史集卡窗口
    // 给前端返回使用参数了action和type
    public static void hideHistoryGalleryWindow(Activity act, String action, String type, String targetUid, String themeId) {
        if (act == null) {
            return;
        }
        if (act instanceof GalleryDrawerWebViewActivity) {
            Intent data = new Intent();
            // Each action maps to its own result code: "exit" and "hide" send no extras, and
            // "browse" sends type, targetUid and themeId. Any other action finishes without
            // setting a result, so the opener gets the activity's default canceled result.
            if ("exit".equals(action)) {
                act.setResult(20003, data);
            } else if ("browse".equals(action)) {
                data.putExtra("type", type);
                data.putExtra("targetUid", targetUid);
                data.putExtra("themeId", themeId);
                act.setResult(20004, data);
            } else if ("hide".equals(action)) {
                act.setResult(20005, data);
            }
            act.finish();
        }
    }

    // 显示抽屉外链页面
    public static void ShowHalfWebView(Activity act, String url) {
        // The page is started with startActivity rather than a launcher, so no result returns to
        // the caller.
        if (act == null || url == null) {
            return;
        }
        Intent intent = new Intent(act, GalleryHalfWebViewActivity.class);
        intent.putExtra("url", url);
        act.startActivity(intent);
    }

    public static void renderNftTypeIv(ImageView imageView, String nftType) {
        if (imageView == null) {
            return;
        }
        // Any type not matched below, including none, gets the plain image icon.
        if (StringUtils.equals("AUDIO", nftType)) {
            imageView.setImageResource(R.drawable.gallery_type_audio);
        } else if (StringUtils.equals("VIDEO", nftType)) {
            imageView.setImageResource(R.drawable.gallery_type_video);
        } else if (StringUtils.equals("THREE_DIMENSIONS", nftType)) {
            imageView.setImageResource(R.drawable.gallery_type_3d);
        } else if (StringUtils.equals("DIR", nftType)) {
            imageView.setImageResource(R.drawable.gallery_type_package);
        } else {
            imageView.setImageResource(R.drawable.gallery_type_image);
        }
    }

    public static void close3DGalleryPage() {
        // 顶部页面为3D专辑详情页时关闭它
        try {
            // Only the topmost web page is checked. Any failure, such as no page or an unparsable
            // URL, is ignored by the catch.
            H5Page topPage = H5ServiceUtils.getH5Service().getTopH5Page();
            Uri uri = Uri.parse(topPage.getUrl());
            String path = uri.getPath();
            // Only the path is compared, so the detail page is closed whatever query parameters
            // its URL carries.
            if ((path != null) && StringUtils.equals("/www/threeDimensionGalleryDetail.html", path)) {
                topPage.exitPage();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 判断封装后的数据是否完整.
     */
    public static boolean assertHasExtras(ActivityResult result) {
        // True only when the result, its Intent and that Intent's extras all exist; call this
        // before reading extras from an ActivityResult.
        return result != null && result.getData() != null && result.getData().getExtras() != null;
    }

    // 先放背景图，再放侧边图
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        // The output takes the background's size, and the foreground is drawn at x=0, aligned to
        // the bottom. Example: a 300x400 background with a 100-high foreground draws it from
        // y=300. A foreground taller than the background starts above the top and is cropped.
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgHeight = foreground.getHeight();
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(background, 0, 0, null);
        // 侧边图贴底绘制
        cv.drawBitmap(foreground, 0, bgHeight - fgHeight, null);
        cv.save();
        cv.restore();
        return newbmp;
    }

    //发布集卡页面后面的pageID
    private static final String PID_CHOOSE_GALLERY_PAGE = "/www/chooseGallery.html?__webview_options__=transparentTitle=always";

    /**
     * 打开选择集卡H5页面
     *
     * @param shouldObserveAndFinishCurrentPage true 时在该页面事件回调后关闭当前页面
     */
    public static void createGalleryFromH5(final Activity activity, boolean shouldObserveAndFinishCurrentPage) {
        // The page is opened through the H5 app route using the relative URL constant, which also
        // serves as the observer key below.
        Bundle bundle = new Bundle();
        bundle.putString("url", PID_CHOOSE_GALLERY_PAGE);
        PageRouteManager.goH5App("", bundle);
        if (shouldObserveAndFinishCurrentPage) {
            // The observer is keyed by the same page URL and removes itself before finishing, so
            // the current activity is closed for a single event. The captured activity stays
            // referenced until that event arrives.
            EventObserverManager.addObserver(PID_CHOOSE_GALLERY_PAGE, new Runnable() {
                @Override
                public void run() {
                    EventObserverManager.removeObserver(PID_CHOOSE_GALLERY_PAGE);
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Two downloads are chained: the sub image is requested only after the primary one displays,
     * and the merged background is set inside the sub callback.
     */
    public static void renderGalleryImage(Activity activity, View view, String primary, String sub) {
        if (view == null) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(primary)) {
                ImageDownloadHelper.downloadImage(primary, new APDisplayer() {
                    @Override
                    public void display(View targetView, Drawable drawable, String source) {
                        if (drawable == null) {
                            return;
                        }
                        BitmapDrawable background = null;
                        if (drawable instanceof BitmapDrawable) {
                            background = (BitmapDrawable) drawable;
                        }
                        // With no sub URL, the primary image alone is used as the view's
                        // background.
                        if (!StringUtils.isEmpty(sub)) {
                            // A local copy is taken so the nested anonymous displayer can capture
                            // the value.
                            BitmapDrawable finalBackground = background;
                            ImageDownloadHelper.downloadImage(sub, new APDisplayer() {
                                @Override
                                public void display(View subView, Drawable subDrawable, String subSource) {
                                    // When the sub image fails to load, the primary image alone
                                    // becomes the background.
                                    if (subDrawable == null) {
                                        view.setBackground(finalBackground);
                                    } else {
                                        BitmapDrawable fg = null;
                                        if (subDrawable instanceof BitmapDrawable) {
                                            fg = (BitmapDrawable) subDrawable;
                                        }
                                        // The primary image fills the result, and the sub image is
                                        // drawn over it at the left edge, aligned to the bottom.
                                        Bitmap resultBitmap = GalleryUtils.toConformBitmap(finalBackground.getBitmap(), fg.getBitmap());
                                        // The activity supplies the Resources for the new
                                        // drawable, so it must be non-null whenever a sub URL is
                                        // given.
                                        Drawable bgDrawable = new BitmapDrawable(activity.getResources(), resultBitmap);
                                        view.setBackground(bgDrawable);
                                    }
                                }
                            });
                        } else {
                            view.setBackground(background);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the primary download are logged and the view is
            // left unchanged.
            e.printStackTrace();
        }
    }

    public static String getUid() {
        // Returns "" when there is no member service or no current user. That value still becomes
        // part of preference group names, giving "gallery_group_".
        User user = getUserInfo();
        if (user == null) {
            return "";
        }
        return user.getUserIdentifier();
    }

    public static String getUserNickName() {
        User user = getUserInfo();
        if (user == null) {
            return "";
        }
        return user.getNickName();
    }

    public static User getUserInfo() {
        // The member service is looked up on every call, so the current user is never cached here.
        MemberService memberService = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (memberService != null) {
            return memberService.getCurrentUserInfo();
        }
        return null;
    }

    public static void spPutString(Activity activity, String key, String value) {
        if (activity == null || key == null) {
            return;
        }
        // The group name is the gallery group plus "_" plus the uid; e.g. uid "123" gives
        // "gallery_group_123". Values written while signed in are not visible once the uid
        // changes.
        APSharedPreferences sp = SharedPreferencesManager.getInstance(activity, GalleryUtils.GALLERY_GROUP + "_" + GalleryUtils.getUid());
        sp.putString(key, value);
        sp.commit();
    }

    public static String spGetString(Activity activity, String key) {
        // A missing key yields "".
        return spGetString(activity, key, "");
    }

    public static String spGetString(Activity activity, String key, String def) {
        // With a null activity or key this returns "" rather than the given default.
        if (activity == null || key == null) {
            return "";
        }
        return SharedPreferencesManager.getInstance(activity, GalleryUtils.GALLERY_GROUP + "_" + GalleryUtils.getUid()).getString(key, def);
    }

    public static void spGalleryParamClear(Activity activity, String key) {
        if (activity == null || key == null) {
            return;
        }
        APSharedPreferences sp = SharedPreferencesManager.getInstance(activity, GalleryUtils.GALLERY_GROUP + "_" + GalleryUtils.getUid());
        sp.remove(key);
        sp.commit();
    }

    public static void spGallerySkinClear(Activity activity) {
        // Only these three skin draft keys are removed, and the group's other keys stay. spClear
        // instead wipes the whole per-user group.
        APSharedPreferences sp = SharedPreferencesManager.getInstance(activity, GalleryUtils.GALLERY_GROUP + "_" + GalleryUtils.getUid());
        sp.remove("gallery_key_introduction");
        sp.remove("gallery_key_introduction_detail");
        sp.remove("gallery_key_skin_id");
        sp.commit();
    }

    public static void spClear(Activity activity) {
        APSharedPreferences sp = SharedPreferencesManager.getInstance(activity, GalleryUtils.GALLERY_GROUP + "_" + GalleryUtils.getUid());
        sp.clear();
        sp.commit();
    }

    public static void saveGalleryPublishResult(Activity activity, String themeId, boolean isFromDiscover) {
        // Publish results go to a separate "store_" plus uid group. The key depends on origin, so
        // the discovery and collection flows each keep their own last published theme id.
        APSharedPreferences sp = SharedPreferencesManager.getInstance(activity, "store_" + getUid());
        if (isFromDiscover) {
            sp.putString("publishSuccessedThemeIdDiscover", themeId);
        } else {
            sp.putString("publishSuccessedThemeId", themeId);
        }

        sp.commit();
    }
}
