/*
 * Routes links into the app's screens. checkShareUri turns an incoming https or beldanex URI into
 * the link to open: it checks https hosts against built-in and remote host lists, unwraps a
 * fansurl parameter, strips redirect prefixes and rewrites web paths. gotoPage then checks the
 * link's version requirements, classes it by scheme and host, and sends it to a native activity,
 * an H5 page in the embedded container, or the home screen. Routing failures travel as
 * PageRouteException up to gotoPage, which shows a bundled upgrade or not-found page, and
 * routeExceptionLoggerEvent logs each outcome with a numeric code. The same static helpers also
 * drive the privacy-agreement dialogs, the operation-password bridge, and short-URL conversion.
 */
package com.beldanex.fans.pagerouter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.authcenter.AuthCenterActivity;
import com.beldanex.fans.biz.argallery.FansAREngineActivity;
import com.beldanex.fans.biz.arrecording.ArEditorActivity;
import com.beldanex.fans.biz.arrecording.ArRecordActivity;
import com.beldanex.fans.biz.tab3.FansEngineActivity;
import com.beldanex.fans.engine.EngineContainerActivity;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.SecurityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.biz.argallery.ArError;
import com.beldanex.fans.biz.argallery.ArGallery;
import com.beldanex.fans.biz.argallery.ArGalleryActivity;
import com.beldanex.fans.biz.boyu.CloudGameActivity;
import com.beldanex.fans.biz.argallery.ArGalleryLoader;
import com.beldanex.fans.biz.settings.ISetting;
import com.beldanex.fans.biz.settings.OperationPasswordFragment;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.network.NetworkService;
import com.beldanex.fans.framework.service.network.facade.scope.common.CommonService;
import com.beldanex.fans.framework.service.network.facade.scope.common.request.GetShortUrlRequest;
import com.beldanex.fans.framework.service.network.facade.scope.common.response.GetShortUrlResult;
import com.beldanex.fans.nebula.JsapiException;
import com.beldanex.fans.nebula.JsapiPlugin;
import com.beldanex.fans.nebula.jsapi.OpenUrlHandler;
import com.beldanex.fans.uicontroller.FansPhotoEditActivity;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.uicontroller.MediaDetailActivity;
import com.beldanex.fans.uicontroller.OperationPasswordActivity;
import com.beldanex.fans.uicontroller.SMSInputActivity;
import com.beldanex.fans.uicontroller.ScanActivity;
import com.beldanex.fans.uicontroller.SettingBizActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryCommonActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryDragActivity;
import com.beldanex.fans.uicontroller.gallery.GallerySelectActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryTemplateSkinEditActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryThemeEditActivity;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansVerifyOperationPasswordDialog;
import com.beldanex.fans.uiwidget.dialog.PrivacyAgreementDialog;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.OnlineConfigUtil;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PageRouteManager {
    public static final String HOST_FEEDBACK = "csmobile.alipay.com";

    /**
     * Offline-package links must use a host made of one label followed by this vhost, as checked
     * by checkOfflinePackageUrl.
     */
    public static final String H5_PACKAGE_VHOST = "fans.beldanex.com";

    /**
     * 分享链接的重定向前缀，去掉前缀后即为实际的跳转目标。
     */
    public static final String REDIRECT_PREFIX_R = "beldanex://page/home?__r=";
    /**
     * The three prefixes differ only in one marker letter and all have the same length, so
     * getRouteRedirectDest can strip REDIRECT_PREFIX_R's length from a link that starts with any
     * of them.
     */
    public static final String REDIRECT_PREFIX_O = "beldanex://page/home?__o=";
    public static final String REDIRECT_PREFIX_T = "beldanex://page/home?__t=";

    public static final String HOST_PAGE = "page";

    public static final String URL_PATH_HOME = "/home";

    public static final String URL_PATH_SMS_CODE = "/smscode";
    public static final String URL_PATH_SCAN = "/scan";
    public static final String URL_PATH_ABOUT = "/about";

    public static final String URL_PATH_GALLERY_COMMENT = "/gallery/comment";
    public static final String URL_PATH_AUDIO = "/audioplayer";
    public static final String URL_PATH_VIDEO = "/videoplayer";
    public static final String URL_PATH_GALLERY_SELECT = "/gallery/select";

    public static final String URL_PATH_GALLERY_SKIN = "/gallery/skin";
    public static final String URL_PATH_GALLERY_THEME = "/gallery/theme";

    public static final String URL_PATH_GALLERY = "/gallery";
    public static final String URL_PATH_GALLERY_DRAG = "/gallery/drag";
    public static final String URL_PATH_SETTINGS_COMMON = "/settings/common";
    public static final String URL_PATH_SETTINGS_NOTIFICATION = "/settings/message-notification";
    public static final String URL_PATH_SETTINGS_PERMISSION = "/settings/permission";

    public static final String URL_PATH_SETTINGS_OPERATION_PASSWORD = "/settings/operation-password";

    public static final String URL_PATH_VERIFY_PASSWORD = "/verifypassword";

    public static final String URL_PATH_LOGIN = "/login";
    public static final String URL_PATH_AR_GALLERY = "/argallery";
    public static final String URL_PATH_AR_RECORD = "/ar/record";
    public static final String URL_PATH_AR_EDIT = "/ar/edit";
    public static final String URL_PATH_CLOUD_GAME = "/boyu";
    public static final String URL_PATH_AUTH_CENTER = "/authcenter";
    public static final String URL_PATH_SPACE = "/space";
    public static final String URL_PATH_ENGINE = "/engine";
    public static final String URL_PATH_AR_ENGINE = "/ar/engine";
    /**
     * checkDomain accepts these hosts without reading online config, but only after the remote
     * blacklist has been checked. Hosts are lowercased before the lookup, so entries here must be
     * lowercase.
     */
    public static final String[] UNIVERSAL_LINK_HOST_WHITE_LIST = new String[]{ //
            "csmobile.alipay.com", "render.alipay.com", //
            "app.beldanex.com", "m.beldanex.com", //
            "fansapplanding-pre.alipay.com", //
            "antchain.pelrilia.com", "surveys.alipay.com",//
            "wsl-client.jidianhuyu.com",//
    };
    /**
     * Request codes for startActivityForResult, which onActivityResult handlers match against. The
     * values from 1000 to 1019 are all distinct and are not declared in order.
     * RESULT_FOR_MEDIA_PLAY is also used as a request code.
     */
    public static final int OPEN_URL_REQUEST_CODE_DEFAULT = 1000;

    public static final int OPEN_URL_REQUEST_CODE_LOGIN = 1001;

    public static final int OPEN_URL_REQUEST_CODE_SMS_CODE = 1002;
    public static final int UPDATE_AVATAR_REQUEST_CODE_ALBUM_CODE = 1003;
    public static final int UPDATE_AVATAR_REQUEST_CODE_CAMERA_CODE = 1004;
    public static final int RESULT_FOR_MEDIA_PLAY = 1006;
    public static final int REQUEST_FOR_SCAN = 1007;

    public static final int REQUEST_FOR_PHOTO_EDIT = 1009;
    public static final int RESULT_FOR_PHOTO_EDIT = 1010;

    public static final int REQUEST_FOR_GALLERY_COMMON = 1011;
    public static final int RESULT_FOR_GALLERY_COMMON = 1012;

    public static final int REQUEST_FOR_GALLERY_DRAG = 1013;
    public static final int RESULT_FOR_GALLERY_DRAG = 1014;

    public static final int REQUEST_FOR_GALLERY_SELECT = 1015;
    public static final int RESULT_FOR_GALLERY_SELECT = 1016;

    public static final int REQUEST_FOR_CLOUD_GAME = 1019;

    public static final int OPEN_URL_REQUEST_CODE_GALLERY_TEMPLATE_SKIN = 1017;
    public static final int OPEN_URL_REQUEST_CODE_GALLERY_INTRODUCTION = 1018;

    /**
     * The same host literals are spelled out again in UNIVERSAL_LINK_HOST_WHITE_LIST rather than
     * taken from these constants.
     */
    public static final String BELDANEX_OFFICIAL_PROD = "app.beldanex.com";
    public static final String BELDANEX_OFFICIAL_PROD_MOBILE = "m.beldanex.com";
    public static final String BELDANEX_OFFICIAL_PRE = "fansapplanding-pre.alipay.com";
    public static final String ANT_CHAIN_HOST = "antchain.pelrilia.com";
    public static final String RENDER_ALIPAY = "render.alipay.com";
    public static final String ALIPAY_SURVEY_HOST = "surveys.alipay.com";
    public static final String META_WESTLAKE_HOST = "wsl-client.jidianhuyu.com";

    /**
     * Opened in the embedded container by gotoPrivateInfo and gotoUseProfile, with a white title
     * bar.
     */
    public static final String PRIVATE_INFO_URL = "https://render.alipay.com/p/yuyan/180020010001196791/preview.html?agreementId=AG01000075";
    public static final String USER_PROFILE_URL = "https://render.alipay.com/p/yuyan/180020010001196791/preview.html?agreementId=AG01000072";

    // App下载页面
    public static final String DOWNLOAD_URL = "https://"+BELDANEX_OFFICIAL_PROD_MOBILE + "/download.html?fansurl=beldanex%3A%2F%2Fpage%2Fhome";

    public static final String SCHEME_HTTPS = "https";

    /**
     * routeExceptionLoggerEvent sends these numbers as the type field of the router event. They
     * share their values with HTTP status codes, but here they are only log values.
     */
    private static final int ROUTER_TYPE_SUCCESS = 200, ROUTER_TYPE_MISS_WHITELIST = 401, ROUTER_TYPE_HIT_BLACKLIST = 403,
                             ROUTER_TYPE_HTTP_NOT_FOUND = 404, ROUTER_TYPE_INVALID_SCHEME = 406,
                             ROUTER_TYPE_INVALID_H5_PACKAGE_LINK = 415, ROUTER_TYPE_UPGRADE = 501;

    /**
     * isShortUrl tests a URL against both prefixes with startsWith.
     */
    public static final String ONLINE_SHORT_URL_PREFIX = "https://p.tb.cn", DEV_SHORT_URL_PREFIX = "https://render.alipay.com/p/u_dev";

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private PageRouteManager() {
    }

    /**
     * Initialization-on-demand holder: the instance is built when getInstance first touches
     * Holder, and JVM class initialization makes that thread-safe.
     */
    private static class Holder {
        private static PageRouteManager instance = new PageRouteManager();
    }

    public static PageRouteManager getInstance() {
        return Holder.instance;
    }

    /** Whether a scanned "page/..." or "web?..." path is one the app's own links route. */
    public boolean checkPath(String path) {
        return getUrlType(Uri.parse("beldanex://" + path)) != UrlType.UNKNOWN;
    }

    /**
     * Instance-side entry to checkShareUri. It returns null when the link is rejected.
     */
    public Uri parseUri(Uri uri) {
        return checkShareUri(uri);
    }

    /**
     * Returns the URI to route, or null when the input is null, its scheme is neither https nor
     * beldanex, or an https host fails checkDomain. A null input is logged as an invalid scheme
     * with no URL.
     */
    public static Uri checkShareUri(Uri uri) {
        Uri originalUri = uri;
        if (originalUri == null) {
            routeExceptionLoggerEvent(ROUTER_TYPE_INVALID_SCHEME, null);
            return null;
        }

        String scheme = originalUri.getScheme();
        // The scheme must be non-null here, because switching on a null String throws
        // NullPointerException. Only "https" and "beldanex" are routed; every other scheme is
        // logged as invalid and yields null.
        switch (scheme) {
            case "https":
                return parseHttpsScheme(originalUri);

            case "beldanex":
                return parseAppScheme(originalUri);

            default:
                routeExceptionLoggerEvent(ROUTER_TYPE_INVALID_SCHEME, originalUri.toString());
                return null;
        }
    }

    private static Uri parseHttpsScheme(Uri uri) {
        // H5 Page 跳转
        if ("web".equals(uri.getHost())) {
            return parseH5Uri(uri);
        }

        // 域名检查
        if (!checkDomain(uri.getHost())) {
            return null;
        }

        String fansurl = uri.getQueryParameter("fansurl");

        // Without fansurl, the accepted https link is returned as it is, and gotoPage later opens
        // it as a universal link.
        if (fansurl == null) {
            return uri;
        }

        if (needRouteRedirect(fansurl)) {
            fansurl = getRouteRedirectDest(fansurl);
        }

        return Uri.parse(fansurl);
    }

    private static Uri parseAppScheme(Uri uri) {
        String url = uri.toString();
        if (needRouteRedirect(uri.toString())) {
            return Uri.parse(getRouteRedirectDest(url));

        }
        // 直接跳转
        return uri;
    }

    /**
     * The click is recorded through SpmManager before the page opens. The titleBarColor extra
     * makes the container's title bar white.
     */
    public static void gotoPrivateInfo(Activity activity) {
        SpmManager.click(activity, "a2811.b35323.c90212.d186863");
        Bundle extInfos = new Bundle();
        extInfos.putInt("titleBarColor", Color.WHITE);
        MPNebula.startUrl(PRIVATE_INFO_URL, extInfos);
    }

    /**
     * Same as gotoPrivateInfo, but for the user-agreement page and its own click id.
     */
    public static void gotoUseProfile(Activity activity) {
        SpmManager.click(activity, "a2811.b35323.c90212.d186862");
        Bundle extInfos = new Bundle();
        extInfos.putInt("titleBarColor", Color.WHITE);
        MPNebula.startUrl(USER_PROFILE_URL, extInfos);
    }

    /**
     * Uses the production mobile host when BaseUtil.isOnline() is true and the pre-release host
     * otherwise. The path, title and option-menu flag are the same in both cases.
     */
    public static void gotoProtocolRuleCenter(Activity activity) {
        SpmManager.click(activity, "a2811.b35323.c90212.d210509");

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append("https://");
        if (BaseUtil.isOnline()) {
            urlBuilder.append("m.beldanex.com");
        } else {
            urlBuilder.append("fansapplanding-pre.alipay.com");
        }
        urlBuilder.append("/protocalRulesCenter.html?title=协议规则中心&__webview_options__=showOptionMenu%3DNO");
        MPNebula.startUrl(urlBuilder.toString());
    }

    public static void gotoPage(Activity activity, Uri uri) {
        try {
            checkRequiredVersion(uri);

            UrlType urlType = getUrlType(uri);
            switch (urlType) {
                case H5_PAGE:
                    gotoH5Page(activity, uri);
                    break;

                case NATIVE_PAGE:
                    openNativePage(activity, uri);
                    break;

                case UNIVERSAL_LINK:
                    openUniversalLink(activity, uri);
                    break;

                default:
                    goHome(activity);
                    break;
            }
        } catch (PageRouteException e) {
            // Both upgrade types show the bundled upgrade guide. Every other type, including
            // SHARE_LINK_NOT_FOUND and NATIVE_PAGE_NOT_FOUND, shows the bundled not-found page.
            // Each case logs the link with its router code.
            switch (e.type) {
                case NATIVE_PAGE_NEED_UPGRADE:
                case SHARE_LINK_NEED_UPGRADE:
                    gotoGuideUpgrade();
                    routeExceptionLoggerEvent(ROUTER_TYPE_UPGRADE, uri.toString());
                    break;
                default:
                    routeExceptionLoggerEvent(ROUTER_TYPE_HTTP_NOT_FOUND, uri != null ? uri.toString() : null);
                    gotoPageNotFound();
                    break;
            }
        }
    }

    private static boolean isGoingHome(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (!"beldanex".equals(uri.getScheme())) {
            return false;
        }

        if (!"page".equals(uri.getHost())) {
            return false;
        }

        String path = uri.getPath();

        if ("/home".equals(path) || "/collection".equals(path) || "/my".equals(path) || "/discovery".equals(path)) {
            return true;
        }

        return false;
    }

    public static void goHome(Activity activity, Uri uri) {
        String homeTabId = null;
        String path = uri.getPath();

        switch (path) {
            case "/collection":
                homeTabId = "ID_COLLECTION";
                break;
            case "/my":
                homeTabId = "ID_MY";
                break;
            case "/discovery":
                homeTabId = "ID_DISCOVERY";
                break;

            default:
                homeTabId = "ID_HOME";
                break;
        }
        goHome(activity, homeTabId, Util.getQueryMap(uri));
    }

    public static void goHome(Activity activity) {
        goHome(activity, "ID_HOME");
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and removes the screens
     * above it instead of stacking a new one.
     */
    public static void goHome(Activity activity, String homeTabId, Map<String, String> queryMap) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("home_tab_id", homeTabId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Util.addQuery2Intent(intent, queryMap);

        // With no activity, the base context starts the screen. An application context can do that
        // only because FLAG_ACTIVITY_NEW_TASK is already set.
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            Context context = BaseUtil.getBaseContext();
            context.startActivity(intent);
        }
    }

    public static void goHome(Activity activity, String homeTabId) {
        goHome(activity, homeTabId, null);
    }

    public static void gotoH5Page(Activity activity, Uri uri) throws PageRouteException {

        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            goHome(activity);
            return;
        }

        String appId = uri.getQueryParameter("appid");
        if (!StringUtils.isEmpty(appId)) {

            if (checkOfflinePackageUrl(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("appId", appId);
                MPNebula.startUrl(url, bundle);
                routeExceptionLoggerEvent(ROUTER_TYPE_SUCCESS, url);
            } else {
                goHome(activity);
                routeExceptionLoggerEvent(ROUTER_TYPE_INVALID_H5_PACKAGE_LINK, url);
            }
        } else {
            openUniversalLink(activity, Uri.parse(url));
        }
    }

    /**
     * 协议中可标注跳转目标需要的最低版本号：
     * - __av 跳转目标需要的最低 App 版本号
     * - __an 跳转目标所在的 h5 包名，不传时使用默认包
     * - __ov 跳转目标需要的最低 h5 包版本号，在 __av 未要求升级时判断
     * - __up=true 需要升级时提示用户升级，否则按页面不存在处理
     */
    private static void checkRequiredVersion(Uri uri) throws PageRouteException {
        if (uri == null) {
            return;
        }

        boolean openUpgrade = "true".equals(uri.getQueryParameter("__up"));
        String av = uri.getQueryParameter("__av"), an;
        boolean needSourceUpgrade = false;
        // Example: __av=1.6.0 compares above the built-in app version 1.5.7, so an upgrade is
        // needed and the package check is skipped. An empty or lower __av falls through to compare
        // __ov with the installed version of package __an, or of the default package id when __an
        // is absent.
        if (!TextUtils.isEmpty(av) && BaseUtil.compareAppVersion(av, "1.5.7") > 0) {
            needSourceUpgrade = true;
        } else {
            an = uri.getQueryParameter("__an");
            if (TextUtils.isEmpty(an)) {
                an = "68687967";
            }

            String ov = uri.getQueryParameter("__ov");
            if (!TextUtils.isEmpty(ov)) {
                if (BaseUtil.compareAppVersion(ov, com.beldanex.fans.nebula.Util.getH5PackageVersion(an)) > 0) {
                    needSourceUpgrade = true;
                }
            }
        }

        // gotoPage catches these: SHARE_LINK_NEED_UPGRADE shows the upgrade guide, and
        // SHARE_LINK_NOT_FOUND shows the not-found page.
        if (needSourceUpgrade) {
            if (openUpgrade) {
                throw new PageRouteException(PageRouteException.Type.SHARE_LINK_NEED_UPGRADE, uri);
            } else {
                throw new PageRouteException(PageRouteException.Type.SHARE_LINK_NOT_FOUND, uri);
            }
        }
    }

    /**
     * The url is lowercased first, so scheme, host and path are compared without regard to case. A
     * url with no host, such as /www/index.html, is judged by its path prefix alone.
     */
    public static boolean checkOfflinePackageUrl(String upperCaseUrl) {

        if (upperCaseUrl == null) {
            return false;
        }
        String url = upperCaseUrl.toLowerCase();
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getHost() == null) {
            return url.startsWith("/www");
        }

        // A url that has a host must use https.
        if (!"https".equals(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        int vhostIndex = host.indexOf(".");
        // The host must be exactly one label followed by the package vhost. "abc.fans.beldanex.com"
        // has its first dot at index 3, and the rest, "fans.beldanex.com", matches.
        // "fans.beldanex.com" alone leaves "beldanex.com" and is rejected, and so does a host ending
        // in a dot. The path must also start with "/www".
        if (vhostIndex != -1 && vhostIndex != host.length() - 1 && H5_PACKAGE_VHOST.equals(host.substring(vhostIndex + 1))) {
            return uri.getPath() != null && uri.getPath().startsWith("/www");
        } else {
            return false;
        }
    }

    /**
     * H5页面使用内嵌的webview打开
     */
    public static void gotoH5Page(String url) {
        gotoH5Page(url, null);
    }

    /**
     * A blank or whitespace-only url opens nothing.
     */
    public static void gotoH5Page(String url, Bundle bundle) {
        if (StringUtils.isEmpty(url) || StringUtils.isSpace(url)) {
            return;
        }

        if (bundle != null) {
            MPNebula.startUrl(url, bundle);
        } else {
            MPNebula.startUrl(url);
        }
    }

    /**
     * An empty or blank appId falls back to the same default package id that checkRequiredVersion
     * uses for __an.
     */
    public static void goH5App(String appId, Bundle bundle) {

        if (StringUtils.isEmpty(appId) || StringUtils.isSpace(appId)) {
            appId = "68687967";
        }

        if (bundle == null) {

            MPNebula.startApp(appId);
        } else {
            MPNebula.startApp(appId, bundle);
        }
    }

    /**
     * Starts another installed app's launcher activity through an explicit component. If that app
     * is absent, ActivityNotFoundException is swallowed and nothing happens.
     */
    public static void openWechat(Context context) {
        if (null == context) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Returns false and shows nothing once the user has agreed, and returns true when the dialog
     * is shown. Declining opens the denied dialog, and its confirm button reopens this one. The
     * two dialogs therefore alternate until the user agrees or exits the app.
     */
    public static boolean showUserAgreeDialog(final Context context, final Runnable agreedAction) {
        if (QuinoxlessPrivacyUtil.isUserAgreed(context)) {
            return false;
        }

        PrivacyAgreementDialog privacyDialog = new FansDialog.FansDialogBuilder<PrivacyAgreementDialog>(PrivacyAgreementDialog.class, context)
            .setPageName("showUserAgreeDialog").setTag("showUserAgreeDialog").build();
        privacyDialog.setCancelClick(view -> {
            privacyDialog.dismiss();
            showUserDeniedDialog(context, agreedAction);
        }).setConfirmClick(view -> {
            // The agreed state is stored before the broadcast and before agreedAction runs, so
            // both of them already see isUserAgreed as true.
            QuinoxlessPrivacyUtil.setUserAgreedState(context, true);
            privacyDialog.dismiss();
            // 通知隐私协议已同意
            QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(context);
            if (agreedAction != null) {
                agreedAction.run();
            }
        }).show();

        return true;
    }

    public static boolean needShowUserAgreeDialog(final Context context) {
        return !QuinoxlessPrivacyUtil.isUserAgreed(context);
    }

    /**
     * The cancel button, labelled exit_app, ends the whole process with System.exit(0). The
     * confirm button goes back to the agreement dialog.
     */
    private static void showUserDeniedDialog(final Context context, final Runnable agreedAction) {

        FansConfirmDialog confirmDialog = new FansDialog.FansDialogBuilder<FansConfirmDialog>(FansConfirmDialog.class, context)
            .setPageName("showUserDeniedDialog").setTag("showUserDeniedDialog").build();
        confirmDialog.hideTitleView(true).notAllowCancel(true).setDes(R.string.user_denied_msg).setCancelText(R.string.exit_app)
            .setCancelViewTextColor(ContextCompat.getColor(context, R.color.textColorRed)).setConfirmText(R.string.view_again)
            .setCancelClick(view -> {
                confirmDialog.dismiss();
                System.exit(0);
            }).setConfirmClick(view -> {
                confirmDialog.dismiss();
                showUserAgreeDialog(context, agreedAction);

            }).show();

    }

    /**
     * Sends a locationchange event carrying {href} to the web page through the page's bridge. A
     * null page is only logged.
     */
    public static void notifyH5PageLocation(String href, H5Page h5Page) {
        if (h5Page == null) {
            Log.e("RoutePageManager", "h5page is null");
            return;
        }

        JSONObject data = new JSONObject();
        data.put("href", href);
        h5Page.getBridge().sendDataWarpToWeb("locationchange", data, null);
    }

    /**
     * 跳转链接的类型
     */
    public enum UrlType {
        UNIVERSAL_LINK, NATIVE_PAGE, H5_PAGE, UNKNOWN
    }

    /**
     * 获取跳转链接的类型
     *
     * @param uri 跳转URI
     */
    public static UrlType getUrlType(Uri uri) {
        if (uri == null) {
            return UrlType.UNKNOWN;
        }

        // Only the scheme and host are checked here. Any https host counts as a universal link,
        // and openUniversalLink applies checkDomain later.
        String scheme = uri.getScheme();

        if (scheme.equals("beldanex") && uri.getHost().equals("page")) {
            return UrlType.NATIVE_PAGE;
        }

        if (scheme.equals("beldanex") && uri.getHost().equals("web")) {
            return UrlType.H5_PAGE;
        }

        if (scheme.equals(SCHEME_HTTPS)) {
            return UrlType.UNIVERSAL_LINK;
        }

        return UrlType.UNKNOWN;
    }

    /**
     * 启动一个universal link页面
     *
     * @param activity 页面activity
     * @param link     链接，uri
     * @throws PageRouteException
     */
    public static boolean openUniversalLink(Activity activity, Uri link) throws PageRouteException {
        if (link == null) {
            return false;
        }

        // Returns true only when the host passed checkDomain and the link was opened in the
        // container. Otherwise the home tab is shown and the result is false.
        if (checkDomain(link.getHost())) {
            routeExceptionLoggerEvent(ROUTER_TYPE_SUCCESS, link.toString());
            MPNebula.startUrl(link.toString());
            return true;
        } else {
            goHome(activity);
            return false;
        }
    }


    /**
     * Starts the photo editor for a result and registers where the result goes. From an H5Activity
     * it goes through H5ActivityResultManager; from any other activity it goes through
     * OpenUrlHandler's map under REQUEST_FOR_PHOTO_EDIT.
     */
    public static void openPhotoEditPage(H5BridgeContext context, Bundle extras) {
        Intent intent = new Intent(context.getActivity(), FansPhotoEditActivity.class);
        intent.putExtras(extras);
        context.getActivity().startActivityForResult(intent, REQUEST_FOR_PHOTO_EDIT);

        if (context.getActivity() instanceof H5Activity) {
            OpenUrlHandler.FansH5ActivityResult fansH5ActivityResult = new OpenUrlHandler.FansH5ActivityResult(context);
            H5ActivityResultManager.getInstance().put(fansH5ActivityResult);
        } else {
            OpenUrlHandler.h5ResultToNativeActivityMap.put(REQUEST_FOR_PHOTO_EDIT, context);
        }
    }

    /**
     * type is required and must be one of three values, each mapped to a scenario. token is
     * required except for ModifyOperationPassword. For example, type=ModifyOperationPassword
     * without a token gives MODIFY_PASSWORD_WITH_OLD_ONE and a null token. Any violation throws
     * INVALID_PARAMETER.
     */
    private static Bundle getParam4OperationPassword(Uri uri) throws JsapiException {
        Set<String> readOnlyQueryParameter = uri.getQueryParameterNames();
        if (!readOnlyQueryParameter.contains("type")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String scenario = null;
        switch (uri.getQueryParameter("type")) {
            case "SetNewOperationPasswordWithRealName":
                scenario = OperationPasswordFragment.OperationPasswordScenario.SET_PASSWORD_WITH_THREE_FACTOR.toString();
                break;
            case "SetNewOperationPasswordOnly":
                scenario = OperationPasswordFragment.OperationPasswordScenario.SET_PASSWORD_WITH_FACE_VERIFY.toString();
                break;
            case "ModifyOperationPassword":
                scenario = OperationPasswordFragment.OperationPasswordScenario.MODIFY_PASSWORD_WITH_OLD_ONE.toString();
                break;
            default:
                throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        if (!readOnlyQueryParameter.contains("token") && !uri.getQueryParameter("type").equals("ModifyOperationPassword")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        String token = uri.getQueryParameter("token");

        Bundle extras = new Bundle();
        extras.putString("scenario", scenario);
        extras.putString("token", token);

        return extras;
    }

    /**
     * Shows the verification dialog with bizType and tip from the query, then answers the JS
     * bridge when the dialog finishes. The result always has code. On RESULT_OK it also has type,
     * plus password or zimId according to that type.
     */
    public static void verifyOperationPassword(Uri uri, H5BridgeContext context) {
        String bizType = uri.getQueryParameter("bizType");
        String tip = uri.getQueryParameter("tip");

        FansVerifyOperationPasswordDialog dialog = new FansDialog.FansDialogBuilder<FansVerifyOperationPasswordDialog>(FansVerifyOperationPasswordDialog.class,
                context.getActivity()).setBizData(new JSONObject() {
            {
                put("bizType", bizType);
                put("tip", tip);
            }
        }).build();
        dialog.setCallback((code, type, data) -> {
            JSONObject jo = new JSONObject();
            JsapiPlugin.buildJsapiResult(jo, 0, "OK");
            // code goes into the object that getJsonData returns for jo. type, password and zimId
            // go into the object getJsonData returns for that one.
            JSONObject joData = JsapiPlugin.getJsonData(jo);
            joData.put("code", code);
            joData = JsapiPlugin.getJsonData(joData);

            if (code == Activity.RESULT_OK) {
                joData.put("type", type);
                switch (type) {
                    case FansVerifyOperationPasswordDialog.ResultCallback.TYPE_PASSWORD:
                        joData.put("password", data);
                        break;
                    case FansVerifyOperationPasswordDialog.ResultCallback.TYPE_ZIM_ID:
                        joData.put("zimId", data);
                        break;
                }
            }
            context.sendBridgeResult(jo);
        });
        dialog.show();
    }

    /**
     * 启动一个natvie page被请求的页面(例如：beldanex://page/download)
     *
     * @param activity      页面activity
     * @param nativePageUrl 应用跳转url
     * @param bundle        附加参数
     *
     * @throws PageRouteException
     */
    public static void openNativePage(Activity activity, Uri nativePageUrl, Bundle bundle) throws PageRouteException {
        if (nativePageUrl == null) {
            return;
        }

        // Tab paths have no case in the switch below, so they are sent home here first.
        if (isGoingHome(nativePageUrl)) {
            goHome(activity, nativePageUrl);
            return;
        }

        // Unmatched paths reach nativePageFallback, which always throws, so gotoPage shows the
        // upgrade guide or the not-found page.
        String page = nativePageUrl.getPath();
        switch (page) {
            case URL_PATH_SMS_CODE:
                Intent intent = new Intent(activity, SMSInputActivity.class);

                // Both phone_number and phone-number are read, and the underscore form wins when
                // it is non-empty. Either way, the value is passed on as phone_number.
                String phoneNumize = nativePageUrl.getQueryParameter("phone_number");
                if (TextUtils.isEmpty(phoneNumize)) {
                    phoneNumize = nativePageUrl.getQueryParameter("phone-number");
                }
                String scenario = nativePageUrl.getQueryParameter("scenario");
                Bundle extras = new Bundle();
                extras.putString("phone_number", phoneNumize);
                extras.putString("scenario", scenario);

                intent.putExtras(extras);

                activity.startActivityForResult(intent, OPEN_URL_REQUEST_CODE_SMS_CODE);
                break;

            // The four SettingBizActivity cases, counting /about below, differ only in the
            // bizSettingKind extra.
            case URL_PATH_SETTINGS_COMMON:
                intent = new Intent(activity, SettingBizActivity.class);

                intent.putExtra("bizSettingKind", ISetting.Kind.SET_COMMON_SET);

                activity.startActivity(intent);
                break;
            case URL_PATH_SETTINGS_NOTIFICATION:
                intent = new Intent(activity, SettingBizActivity.class);

                intent.putExtra("bizSettingKind", ISetting.Kind.SET_NOTIFICATION);

                activity.startActivity(intent);
                break;

            case URL_PATH_SETTINGS_PERMISSION:
                intent = new Intent(activity, SettingBizActivity.class);

                intent.putExtra("bizSettingKind", ISetting.Kind.SET_SYS_PERMISSION);

                activity.startActivity(intent);
                break;

            // Audio and video share MediaDetailActivity and one request code. mediaType is set
            // after the query is parsed, so it overrides any mediaType in the link.
            case URL_PATH_AUDIO:
                Bundle mediaParams = BaseUtil.parseUrlData(nativePageUrl);
                mediaParams.putString("mediaType", "audio");
                intent = new Intent(activity, MediaDetailActivity.class);
                intent.putExtras(mediaParams);
                activity.startActivityForResult(intent, RESULT_FOR_MEDIA_PLAY);

                break;

            case URL_PATH_VIDEO:
                Bundle videoParams = BaseUtil.parseUrlData(nativePageUrl);
                videoParams.putString("mediaType", "video");
                intent = new Intent(activity, MediaDetailActivity.class);
                intent.putExtras(videoParams);
                activity.startActivityForResult(intent, RESULT_FOR_MEDIA_PLAY);
                break;

            case URL_PATH_SCAN:
                activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_FOR_SCAN);
                break;

            // The comment view reuses the gallery screen with START_COMMENT_WINDOW set and is
            // started without expecting a result.
            case URL_PATH_GALLERY_COMMENT:
                intent = new Intent(activity, GalleryCommonActivity.class);
                intent.putExtras(BaseUtil.parseUrlData(nativePageUrl));
                intent.putExtra("START_COMMENT_WINDOW", true);
                activity.startActivity(intent);
                break;

            case URL_PATH_GALLERY_SELECT:
                intent = new Intent(activity, GallerySelectActivity.class);
                // The caller's bundle is added first, so query values with the same key overwrite
                // it.
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.putExtras(BaseUtil.parseUrlData(nativePageUrl));
                activity.startActivityForResult(intent, REQUEST_FOR_GALLERY_SELECT);
                break;
            case URL_PATH_GALLERY:
                intent = new Intent(activity, GalleryCommonActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.putExtras(BaseUtil.parseUrlData(nativePageUrl));
                activity.startActivityForResult(intent, REQUEST_FOR_GALLERY_COMMON);
                break;

            case URL_PATH_GALLERY_DRAG:
                intent = new Intent(activity, GalleryDragActivity.class);
                Map<String, String> paramMap = Util.getQueryMap(nativePageUrl);
                Util.addQuery2Intent(intent, paramMap);
                // 从 GalleryCommonFragment 进入时直接启动并转发结果
                if (bundle != null) {
                    if (bundle.containsKey("gallery_bundle_key_from") && StringUtils
                        .equals(bundle.getString("gallery_bundle_key_from"), "GalleryCommonFragment")) {
                        // The marker key is removed so it is not passed on. With
                        // FLAG_ACTIVITY_FORWARD_RESULT, the drag screen's result goes to whoever
                        // started the calling activity. That flag can't be used with
                        // startActivityForResult, which is why this branch starts the activity
                        // plainly and returns early.
                        bundle.remove("gallery_bundle_key_from");
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        return;
                    }

                    intent.putExtras(bundle);
                }
                activity.startActivityForResult(intent, REQUEST_FOR_GALLERY_DRAG);
                break;

            case URL_PATH_GALLERY_SKIN:
                intent = new Intent(activity, GalleryTemplateSkinEditActivity.class);
                Map<String, String> queryParam = Util.getQueryMap(nativePageUrl);
                // The link's selectedSkinId is renamed before it becomes an extra. For example,
                // ?selectedSkinId=7 turns into gallery_key_skin_id=7.
                replaceMapKey(queryParam, "selectedSkinId", "gallery_key_skin_id");
                Util.addQuery2Intent(intent, queryParam);
                activity.startActivityForResult(intent, OPEN_URL_REQUEST_CODE_GALLERY_TEMPLATE_SKIN);
                break;

            case URL_PATH_GALLERY_THEME:
                intent = new Intent(activity, GalleryThemeEditActivity.class);
                queryParam = Util.getQueryMap(nativePageUrl);
                // The theme and introductionDetail query keys are renamed the same way before they
                // are added as extras.
                replaceMapKey(queryParam, "theme", "gallery_key_introduction");
                replaceMapKey(queryParam, "introductionDetail", "gallery_key_introduction_detail");
                Util.addQuery2Intent(intent, queryParam);
                activity.startActivityForResult(intent, OPEN_URL_REQUEST_CODE_GALLERY_INTRODUCTION);
                break;

            case URL_PATH_ABOUT:
                intent = new Intent(activity, SettingBizActivity.class);

                intent.putExtra("bizSettingKind", ISetting.Kind.SET_ABOUT);

                activity.startActivity(intent);
                break;

            case URL_PATH_SETTINGS_OPERATION_PASSWORD:
                // A bad or missing type or token is swallowed. The bundle then stays as passed in,
                // which is null when reached through the two-argument openNativePage, and the
                // screen opens without scenario extras.
                try {
                    bundle = getParam4OperationPassword(nativePageUrl);
                } catch (Exception ignore) {
                }
                intent = new Intent(activity, OperationPasswordActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                activity.startActivity(intent);
                break;

            case URL_PATH_CLOUD_GAME:
                // The session's parameters (gameSession, mixGameId, uid, token, domain) travel as
                // the link's query, which the game screen reads from its intent's data.
                intent = new Intent(activity, CloudGameActivity.class);
                intent.setData(nativePageUrl);
                activity.startActivityForResult(intent, REQUEST_FOR_CLOUD_GAME);
                break;

            case URL_PATH_AUTH_CENTER:
                // A tenant's authorization request: the link's query is the request.
                AuthCenterActivity.start(activity, nativePageUrl);
                break;

            case URL_PATH_SPACE:
                // A user's 3D gallery space: the link names the gallery and, for a preview, the
                // preview id.
                FansEngineActivity.start(activity, nativePageUrl.getQueryParameter("galleryId"),
                        nativePageUrl.getQueryParameter("previewId"));
                break;

            case URL_PATH_ENGINE:
            case URL_PATH_AR_ENGINE:
                // The engine container (scenarioId, loadingSceneType, orientation) and the AR
                // collectible viewer (nftid, previewid, owneruid): the link's query becomes the extras.
                intent = new Intent(activity, URL_PATH_ENGINE.equals(page) ? EngineContainerActivity.class : FansAREngineActivity.class);
                Bundle engineParams = BaseUtil.parseUrlData(nativePageUrl);
                if (engineParams != null) {
                    intent.putExtras(engineParams);
                }
                activity.startActivity(intent);
                break;

            case URL_PATH_AR_RECORD:
                // The AR capture screen; the link's query (mode, previewId, arShootModel,
                // targetUrl, dataKey) becomes its extras, and its result goes back to the caller.
                intent = new Intent(activity, ArRecordActivity.class);
                Bundle recordParams = BaseUtil.parseUrlData(nativePageUrl);
                if (recordParams != null) {
                    intent.putExtras(recordParams);
                }
                activity.startActivityForResult(intent, OPEN_URL_REQUEST_CODE_DEFAULT);
                break;

            case URL_PATH_AR_EDIT:
                // The photo or video edit of a capture (type=image|video, localPath, mode,
                // collectibleIds, from, targetUrl, dataKey as the capture screen writes them).
                intent = new Intent(activity, ArEditorActivity.class);
                Bundle editParams = BaseUtil.parseUrlData(nativePageUrl);
                if (editParams != null) {
                    intent.putExtras(editParams);
                }
                activity.startActivity(intent);
                break;

            case URL_PATH_AR_GALLERY:
                // Inside the H5 container, camera and storage permissions are requested first, and
                // AR starts only if each of them is granted. From any other activity, AR starts
                // directly without asking.
                if (activity instanceof H5Activity) {
                    ((H5Activity)activity).requestPermissions(new String[] {Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0, new RequestPermissionsResultCallback() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // The two arrays are parallel, so grantResults[index] belongs to
                            // permissions[index]. The first denial shows a tip naming the missing
                            // permission and returns, so only one tip appears.
                            for (int index = 0; index < permissions.length; index++) {
                                String permission = permissions[index];
                                int result = grantResults[index];

                                if (StringUtils.equals(permission, Manifest.permission.CAMERA)) {
                                    if (result != PackageManager.PERMISSION_GRANTED) {
                                        FansToastUtil.showTips("使用ar功能，请授权鲸探能访问你的相机权限");
                                        return;
                                    }
                                }
                                else if (StringUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || StringUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (result != PackageManager.PERMISSION_GRANTED) {
                                        FansToastUtil.showTips("使用ar功能，请授权鲸探能访问你的存储权限");
                                        return;
                                    }
                                }
                            }

                            startAr(activity, nativePageUrl);
                        }
                    });
                } else {
                    startAr(activity, nativePageUrl);
                }
                break;
            default:
                nativePageFallback(nativePageUrl);
                break;
        }
    }

    /**
     * 启动ar
     * @param activity
     * @param url
     */
    private static void startAr(Activity activity, Uri url) {
        // The id query parameter names the gallery to load. On success, the loaded gallery is
        // stored in the static ArGallery.ARGALLERY before ArGalleryActivity starts with the query
        // as extras. When the loader reports an error, nothing opens.
        if (activity == null || url == null) {
            return;
        }

        Map<String, String> queryMap = Util.getQueryMap(url);
        ArGalleryLoader loader = new ArGalleryLoader(activity);
        loader.setListener(new ArGalleryLoader.Listener() {
            @Override public void onCompleted(ArError error, ArGallery arGallery) {
                if (error == null) {
                    ArGallery.ARGALLERY = arGallery;
                    Intent intent = new Intent(activity, ArGalleryActivity.class);
                    Util.addQuery2Intent(intent, queryMap);
                    activity.startActivity(intent);
                }
            }
        });
        loader.setThemeId(queryMap.get("id"));
        loader.start();
    }

    /**
     * Never returns normally. upgrade=true, in any letter case, asks for an upgrade; any other
     * value, or no value, means not found.
     */
    private static void nativePageFallback(Uri url) throws PageRouteException {
        String upgrade = url.getQueryParameter("upgrade");

        if ("true".equalsIgnoreCase(upgrade)) {
            throw new PageRouteException(PageRouteException.Type.NATIVE_PAGE_NEED_UPGRADE, url);
        } else {
            throw new PageRouteException(PageRouteException.Type.NATIVE_PAGE_NOT_FOUND, url);
        }
    }

    /**
     * Moves oldKey's value to newKey, overwriting newKey if it already exists, and does nothing
     * when oldKey is absent. The loop breaks right after the remove, so the key-set iteration does
     * not go on over a map that has just changed.
     */
    private static void replaceMapKey(Map<String, String> originMap, String oldKey, String newKey) {
        if (originMap == null || TextUtils.isEmpty(oldKey) || TextUtils.isEmpty(newKey)) {
            return;
        }

        Set<String> keySet = originMap.keySet();
        if (keySet == null) {
            return;
        }

        for (String key : keySet) {
            if (oldKey.equals(key)) {
                String value = originMap.get(key);
                originMap.remove(key);
                originMap.put(newKey, value);
                break;
            }
        }
    }

    /**
     * 启动一个natvie page被请求的页面(例如：beldanex://page/download)
     *
     * @param activity      页面activity
     * @param nativePageUrl 应用跳转url
     *
     * @throws PageRouteException
     */
    public static void openNativePage(Activity activity, Uri nativePageUrl) throws PageRouteException {
        // The success event is logged only when the three-argument call returns; a thrown
        // PageRouteException skips it.
        openNativePage(activity, nativePageUrl, null);
        routeExceptionLoggerEvent(ROUTER_TYPE_SUCCESS, nativePageUrl.toString());
    }

    /**
     * Logs exception_page_not_found with the link and a type: upgrade for
     * NATIVE_PAGE_NEED_UPGRADE, 404 for every other type.
     */
    private static void loggerEvent(PageRouteException e, Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", uri.toString());
        String type = "404";
        switch (e.type) {
            case NATIVE_PAGE_NEED_UPGRADE:
                type = "upgrade";
                break;
            default:
                type = "404";
                break;
        }
        params.put("type", type);
        MPLogger.event("exception_page_not_found", params);
    }

    public static Uri parseH5Uri(Uri data) {
        String newPath = data.getPath();
        if (TextUtils.isEmpty(newPath)) {
            return null;
        }

        String[] spitePaths = newPath.split("/");
        String host = null;
        if (spitePaths.length > 2) {
            if (spitePaths[0].length() == 0) {
                host = spitePaths[1];
                newPath = newPath.substring(spitePaths[1].length() + 1);
            } else {
                // For a path with no leading slash, such as page/scan, the first segment is the
                // host and the rest, /scan, is the path.
                host = spitePaths[0];
                newPath = newPath.substring(spitePaths[0].length());
            }

        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("beldanex").path(newPath);
        if (!TextUtils.isEmpty(host)) {
            builder.authority(host);
        }

        Set<String> paramsNames = data.getQueryParameterNames();
        for (String key : paramsNames) {
            String param = data.getQueryParameter(key);
            if ("_c".equals(key)) {// _c 为加密参数，解密后追加
                builder.appendQueryParameter("?", SecurityUtils.decrypt(BaseUtil.getBaseContext(), param));
            } else {
                builder.appendQueryParameter(key, param);
            }
        }

        return builder.build();
    }

    /**
     * The remote blacklist is checked first, so it blocks even built-in hosts; then come the
     * built-in list and the remote allow list. Example: M.BELDANEX.COM lowercases to
     * m.beldanex.com and passes unless it is blacklisted. Blacklist hits and allow-list misses are
     * each logged with their own code.
     */
    public static boolean checkDomain(String checkHost) {
        if (TextUtils.isEmpty(checkHost)) {
            return false;
        }

        checkHost = checkHost.toLowerCase();
        if (OnlineConfigUtil.listContains("router_host_blacklist", checkHost)) {
            routeExceptionLoggerEvent(ROUTER_TYPE_HIT_BLACKLIST, checkHost);
            return false;
        }

        // 内置url域名白名单
        if (Arrays.asList(UNIVERSAL_LINK_HOST_WHITE_LIST).contains(checkHost)) {
            return true;
        }

        boolean domainWhiteListValid = OnlineConfigUtil.listContains("router_host_allowedlist", checkHost);
        if (!domainWhiteListValid) {
            routeExceptionLoggerEvent(ROUTER_TYPE_MISS_WHITELIST, checkHost);
        }

        return domainWhiteListValid;
    }

    public static boolean needRouteRedirect(String url) {
        return url.startsWith(REDIRECT_PREFIX_R) || url.startsWith(REDIRECT_PREFIX_O) || url.startsWith(REDIRECT_PREFIX_T);
    }

    public static String getRouteRedirectDest(String url) {
        return url.substring(REDIRECT_PREFIX_R.length());
    }

    /**
     * Returns the short URL only when the status is success, and returns the original URL
     * otherwise.
     */
    public static String getShortUrl(String originalUrl) {
        CommonService commonService = ((NetworkService) MicroContextFactory.getInstance().findService(MicroServiceType.NETWORK)).createService(CommonService.class);

        GetShortUrlRequest getShortUrlRequest = new GetShortUrlRequest();
        getShortUrlRequest.originalUrl = originalUrl;

        GetShortUrlResult getShortUrlResult = commonService.getShortUrl(getShortUrlRequest);

        return getShortUrlResult.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS ? getShortUrlResult.shortUrl : originalUrl;
    }

    public static boolean isShortUrl(String url) {
        return url.startsWith(ONLINE_SHORT_URL_PREFIX) || url.startsWith(DEV_SHORT_URL_PREFIX);
    }

    /**
     * One GET request with redirects turned off. Only a 302 with a non-empty Location header gives
     * a result, and only that first hop is returned. Any other status, an empty header or an
     * exception returns the input unchanged.
     */
    public static String getLongUrl(String shortUrl) {
        String outUrl = shortUrl;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(shortUrl);
            // 打开连接，必须进行强制类型转换
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(false);

            if (HttpURLConnection.HTTP_MOVED_TEMP == conn.getResponseCode()) {
                outUrl = conn.getHeaderField("Location");
                if (outUrl != null && !outUrl.isEmpty()) {
                    return outUrl;
                }
            }
        } catch (Exception e) {
            Log.e("PageRouteManager", e.toString());
        } finally {
            // disconnect runs on every path, including the early return of the Location value.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return shortUrl;
    }

    /**
     * Only the remote value true, in any letter case, turns the feature on, so a missing config
     * means off.
     */
    public static boolean isShareShortUrlEnable() {
        String urlEnableStr = MPConfigService.getConfig("share_short_url_enable");
        if (TextUtils.isEmpty(urlEnableStr)) {
            return false;
        }
        return "true".equalsIgnoreCase(urlEnableStr);
    }

    /**
     * The value of __webview_options__ is encoded once, so its own & and = stay inside that single
     * parameter of the bundled raw page.
     */
    private static void gotoGuideUpgrade() {
        String webOptions = "?" + "__webview_options__" + "=" + Uri.encode("showOptionMenu=NO&transparentTitle=always");
        String url = "file:///android_res/raw/guide_upgrade.html" + webOptions;
        MPNebula.startUrl(url);
    }

    private static void gotoPageNotFound() {
        String webOptions = "?" + "__webview_options__" + "=" + Uri.encode("showOptionMenu=NO&transparentTitle=always");
        String url = "file:///android_res/raw/page_not_found.html" + webOptions;
        MPNebula.startUrl(url);
    }

    /**
     * Every routing outcome, success included, goes through this one router event. urlStr may be
     * null, as it is for a null link.
     */
    private static void routeExceptionLoggerEvent(int pageRouteType, String urlStr) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + pageRouteType);
        params.put("url", urlStr);
        MPLogger.event("router", params);
    }
}
