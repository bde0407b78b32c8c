/*
 * Shared constants for the app's tabs, H5 pages and native routes, deep-link scheme and hosts,
 * intent and parameter keys, and a default color.
 */
package com.beldanex.fans.biz;

import android.graphics.Color;

public interface IFans {
    /**
     * The tab labels are Chinese display texts for home, mine, collection and discovery, plus a
     * test tab.
     */
    public static final String FANS_TAB_MAIN = "首页";
    public static final String FANS_TAB_MINE = "我的";
    public static final String FANS_TAB_COLLECTION = "藏品";
    public static final String FANS_TAB_DISCOVERY = "发现";
    public static final String FANS_TEST_TAG = "test";
    public static final String FANS_TAB_TEST="测试";
    public static final String FANS_WEB_TAG = "h5";
    /**
     * Each H5 page path under /www is paired with a native route path, such as /www/index.html
     * with /home.
     */
    public static final String APP_MAIN_URL = "/www/index.html";
    public static final String APP_MAIN_PATH = "/home";
    public static final String APP_MINE_URL = "/www/myindex_assets.html";
    public static final String APP_MY_PATH = "/my";
    public static final String APP_COLLECTION_URL = "/www/collection.html";
    public static final String APP_COLLECTION_PATH = "/collection";
    public static final String APP_DISCOVERY_URL = "/www/discover.html";
    public static final String APP_DISCOVERY_PATH = "/discovery";
    public static final String APP_WEB_PATH = "/web";
    public static final String APP_NATIVE_HOST = "page";
    public static final String APP_WEB_HOST = "web";
    public static final String APP_SCHEME = "beldanex";
    public static final String USER_AGREE_TYPE = "userAgreeType";
    public static final String GO_TO_USE_PROFILE = "gotoUseProfile";
    public static final String GO_TO_PRIVATE_INFO = "gotoPrivateInfo";
    public static final String INTENT_KEY_H5_LOCATION = "tab";
    public static final String APP_WEB_PARM_ID = "appid";
    public static final String APP_WEB_PARM_URL = "url";
    /**
     * Unlike the other page paths, this one already carries a query string, so any further
     * parameters must be joined with '&'.
     */
    public static final String GALLERY_CREATE = "/www/chooseGallery.html?__webview_options__=transparentTitle=always";
   public static final String APP_THREE_DIMENSION_GALLERY_URL ="/www/threeDimensionGalleryDetail.html";

    public static final String HTTPS_SCHEME = "https";
    //给切换到首页的tab标志
    public static final String INTENT_KEY_TAB_ID = "home_tab_id";
    public static final String PHOTO_LIBRARY = "photoLibrary";
    /**
     * Parsed once when the interface is initialized; #1E2020 has no alpha digits, so it becomes
     * the opaque color 0xFF1E2020.
     */
    public static final int APP_DEFAULT_COLOR = Color.parseColor("#1E2020");
}
