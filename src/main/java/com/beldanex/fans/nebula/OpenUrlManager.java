/*
 * A singleton routes URLs passed in from the H5 bridge: openUrl classifies the parsed URI as an
 * in-app native page, an in-app web page or an https link, and hands it to the matching opener.
 * Native pages are launched with startActivityForResult under a request code chosen from the path,
 * and the answer reaches the bridge context by one of two routes. If the caller is an H5Activity,
 * a FansH5ActivityResult is registered with Nebula's H5ActivityResultManager. Otherwise the
 * context waits in a map keyed by request code until onH5ResultToNativeActivity is called. Three
 * paths take other routes: login may wait on a listener, password verification shows a dialog, and
 * the operation-password URL gets a rebuilt query.
 */
package com.beldanex.fans.nebula;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.biz.codescan.ScanHelper;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.LoginStatusManager;
import com.beldanex.fans.biz.settings.OperationPasswordFragment;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.uicontroller.LoginActivity;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansVerifyOperationPasswordDialog;
import com.beldanex.fans.util.CommonPageUtil;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 当前OpenUrlManager更多的可以理解为Url路径管理，可以适用于处理客户端通用scheme地址，universal地址等等事件。
 */
public class OpenUrlManager {

    public static final String SCHEME_HTTPS = "https";
    public static final String HOST_FEEDBACK = "csmobile.alipay.com";
    public static final String HOST_PAGE = "page";
    /**
     * openUniversalLink accepts only hosts listed here, matched exactly; any other https host
     * raises INVALID_PARAMETER.
     */
    public static final String[] UNIVERSAL_LINK_HOST_WHITE_LIST = {HOST_FEEDBACK};
    public static final String URL_PATH_ABOUT = "/about";
    public static final String URL_PATH_LOGIN = "/login";
    public static final String URL_PATH_SMS_CODE= "/smscode";
    public static final String URL_PATH_SETTINGS_PERMISSION = "/settings/permission";
    public static final String URL_PATH_SETTINGS_NOTIFICATION = "/settings/message-notification";
    public static final String URL_PATH_SETTINGS_COMMON = "/settings/common";
    public static final String URL_PATH_VERIFY_PASSWORD = "/verifypassword";
    public static final String URL_PATH_SETTINGS_OPERATION_PASSWORD = "/settings/operation-password";
    public static final String URL_PATH_PHOTOEDIT = "/photoedit";
    public static final String URL_PATH_SCAN = "/scan";
    public static final String URL_PATH_AUDIO = "/audioplayer";
    public static final String URL_PATH_VIDEO = "/videoplayer";
    /**
     * This code is the request code for the scan launch; RESULT_FOR_SCAN is compared against the
     * returned resultCode before the scan text is forwarded.
     */
    public static final int REQUEST_FOR_SCAN = 1007;
    public static final int RESULT_FOR_SCAN = 1008;

    // use for open url default
    public static final int OPEN_URL_REQUEST_CODE_DEFAULT = 1000;

    //  login with nebula env
    public static final int OPEN_URL_REQUEST_CODE_LOGIN = 1001;

    /**
     * The request codes share one number space with the map below, so each launch type needs a
     * distinct value to keep its pending context apart.
     */
    public static final int OPEN_URL_REQUEST_CODE_SMS_CODE = 1002;

    public static final int UPDATE_AVATAR_REQUEST_CODE_ALBUM_CODE = 1003;
    public static final int UPDATE_AVATAR_REQUEST_CODE_CAMERA_CODE = 1004;
    /**
     * Although it is named as a result, 1006 is used as the request code for both the audio and
     * video paths and is matched as a request code in onGetResult.
     */
    public static final int RESULT_FOR_MEDIA_PLAY = 1006;

    /**
     * Used by both openPhotoEditPage and the photoedit path of openNativePage, so onGetResult
     * handles both launches the same way.
     */
    public static final int REQUEST_FOR_PHOTO_EDIT = 1009;
    public static final int RESULT_FOR_PHOTO_EDIT = 1010;

    /**
     * Holds the bridge contexts of launches made from activities other than H5Activity. A second
     * launch with the same code before delivery overwrites the first context, so only the later
     * caller gets an answer.
     */
    private Map<Integer, H5BridgeContext> h5ResultToNativeActivityMap = new ConcurrentHashMap<>();

    /**
     * These are the literal values the type query parameter must carry; each maps to one
     * OperationPasswordScenario, and the URL needs the string value, not the constant's name.
     */
    public static final String MODIFY_OPERATION_PASSWORD = "ModifyOperationPassword";
    public static final String SET_NEW_OPERATION_PASSWORD_ONLY = "SetNewOperationPasswordOnly";
    public static final String SET_NEW_OPERATION_PASSWORD_WITH_THREE_FACTOR = "SetNewOperationPasswordWithRealName";

    /**
     * JVM class initialization creates the instance on the first getInstance call and only once,
     * even if the first calls run concurrently.
     */
    private static class Holder {
        private static OpenUrlManager instance = new OpenUrlManager();
    }

    public enum UrlType {
        UNIVERSAL_LINK, NATIVE_PAGE, H5_PAGE
    }

    private OpenUrlManager() {
    }

    public static OpenUrlManager getInstance() {
        return Holder.instance;
    }

    /**
     * 三种scheme：
     *  1. 标准universal link
     *  2. 内嵌到webview的natvie页面
     *  3. 内嵌到webview的H5页面
     */
    public void openUrl(String url, H5BridgeContext context) throws Exception {
        Uri urlObj = Uri.parse(url);
        UrlType urlType = checkOpenUrlScheme(urlObj);
        switch (urlType) {
            case UNIVERSAL_LINK:
                openUniversalLink(urlObj, context);
                break;
            case NATIVE_PAGE:
                openNativePage(urlObj, context);
                break;
            // The web page is opened through CommonPageUtil, and no bridge result is sent from
            // this method.
            case H5_PAGE:CommonPageUtil.gotoPage(urlObj);
                break;
            default:
                throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
    }

    public void openPhotoEditPage(H5BridgeContext context,Bundle args){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("beldanex://" + HOST_PAGE + URL_PATH_PHOTOEDIT));
        intent.putExtras(args);
        context.getActivity().startActivityForResult(intent, REQUEST_FOR_PHOTO_EDIT);
        // Same delivery split as openNativePage: Nebula forwards results for an H5Activity;
        // otherwise the context waits in the map under REQUEST_FOR_PHOTO_EDIT.
        if (context.getActivity() instanceof H5Activity) {
            // 当前可以使用nebula通道
            OnH5ActivityResult onH5ActivityResult = new FansH5ActivityResult(context);
            H5ActivityResultManager.getInstance().put(onH5ActivityResult);
        } else {
            // 当前需要单独监听页面回调
            h5ResultToNativeActivityMap.put(REQUEST_FOR_PHOTO_EDIT, context);
        }
    }


    public void onH5ResultToNativeActivity(int requestCode, JSONObject result){
        // remove rather than get, so each parked context receives at most one result; an unknown
        // or already-delivered code is ignored. The JSON is sent as given, without
        // buildOpenUrlJsapiResult.
        H5BridgeContext context = h5ResultToNativeActivityMap.remove(requestCode);
        if (context != null) {
            context.sendBridgeResult(result);
        }
    }

    private static UrlType checkOpenUrlScheme(Uri urlObj) throws JsapiException {
        if (urlObj == null) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        //  内嵌到webview的natvie页面
        if ("beldanex".equals(urlObj.getScheme())
                && HOST_PAGE.equals(urlObj.getHost())) {
            return UrlType.NATIVE_PAGE;
        }
        //  内嵌到webview的H5页面
        else if ("beldanex".equals(urlObj.getScheme())
                && "web".equals(urlObj.getHost())) {
            return UrlType.H5_PAGE;
        }
        //  标准universal link
        else if (SCHEME_HTTPS.equals(urlObj.getScheme())) {
            return UrlType.UNIVERSAL_LINK;
        }


        throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
    }

    private void openNativePage(Uri urlObj, H5BridgeContext context) throws Exception {
        String path = urlObj.getPath();
        // Paths not listed in the switch, such as /about or /settings/common, keep code 1000 and
        // are launched unchanged.
        int requestCode = OPEN_URL_REQUEST_CODE_DEFAULT;
        switch (path) {
            case URL_PATH_LOGIN:
                requestCode = OPEN_URL_REQUEST_CODE_LOGIN;
                // When isLoginOpen() is true, no activity is launched; a listener answers the
                // bridge later, and only on onLoginIn. Every callback unregisters the listener, so
                // it acts at most once.
                if (LoginStatusManager.getInstance().isLoginOpen()) {
                    LoginStatusManager.getInstance().registerListener(new ILogin.ILoginListener() {
                        // LoginStatusManager holds the listener, so holding the context weakly
                        // keeps a lingering listener from keeping the context reachable.
                        WeakReference<H5BridgeContext> h5Context = new WeakReference<>(context);

                        @Override
                        public void onLoginIn() {
                            if (h5Context != null && h5Context.get() != null) {
                                H5BridgeContext h5BridgeContext = h5Context.get();
                                Activity activity = h5BridgeContext.getActivity();
                                // A result goes only to an activity that is neither destroyed nor
                                // finishing; in every branch the listener is removed.
                                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        // Passing -1 (Activity.RESULT_OK) gives error 0,
                                        // errorMessage OK and data code -1, the same payload a
                                        // launched login returning RESULT_OK produces.
                                        buildOpenUrlJsapiResult(jsonObject, -1);
                                        User user = JsapiPlugin.getMemberService().getCurrentUserInfo();
                                        JsapiPlugin.addUser2Json(jsonObject, user);
                                        h5BridgeContext.sendBridgeResult(jsonObject);
                                    } catch (JsapiException ignore) {
                                        // login succeeded but user info is unavailable
                                        JSONObject fallback = new JSONObject();
                                        buildOpenUrlJsapiResult(fallback, -1);
                                        h5BridgeContext.sendBridgeResult(fallback);
                                    }
                                    LoginStatusManager.getInstance().removeListener(this);
                                } else {
                                    LoginStatusManager.getInstance().removeListener(this);
                                }
                            } else {
                                LoginStatusManager.getInstance().removeListener(this);
                            }
                        }

                        @Override
                        public void onLoginCancel() {
                            LoginStatusManager.getInstance().removeListener(this);
                        }

                        @Override
                        public void onLoginOut() {
                            LoginStatusManager.getInstance().removeListener(this);
                            LoginActivity.makeLoginOpen();
                        }

                        @Override
                        public void onTokenExpired() {
                            LoginStatusManager.getInstance().removeListener(this);
                        }
                    });
                    // Returning here skips both the launch and the delivery registration below.
                    return;
                }
                break;
            case URL_PATH_SMS_CODE:
                requestCode = OPEN_URL_REQUEST_CODE_SMS_CODE;
                break;
            case URL_PATH_SCAN:
                requestCode = REQUEST_FOR_SCAN;
                break;

            case URL_PATH_AUDIO:
            case URL_PATH_VIDEO:
                // Audio and video share one code, so onGetResult treats their results identically.
                requestCode = RESULT_FOR_MEDIA_PLAY;
                break;
            case URL_PATH_PHOTOEDIT:
                requestCode = REQUEST_FOR_PHOTO_EDIT;
                break;
            case URL_PATH_VERIFY_PASSWORD:
                // The dialog answers the bridge itself, so no activity is launched and no result
                // listener is registered.
                verifyOperationPassword(urlObj, context);
                return;
            case URL_PATH_SETTINGS_OPERATION_PASSWORD:
                // This is the last case, so control reaches the launch with the rebuilt URI and
                // the default code 1000. Invalid queries throw before anything is launched.
                Uri newUrl = checkAndRebuildQuery4OperationPassword(urlObj);
                urlObj = newUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, urlObj);
        context.getActivity().startActivityForResult(intent, requestCode);
        // Nebula delivers the activity result to FansH5ActivityResult only for an H5Activity; for
        // other hosts, the context waits under requestCode for onH5ResultToNativeActivity.
        if (context.getActivity() instanceof H5Activity) {
            // 当前可以使用nebula通道
            OnH5ActivityResult onH5ActivityResult = new FansH5ActivityResult(context);
            H5ActivityResultManager.getInstance().put(onH5ActivityResult);
        } else {
            // 当前需要单独监听页面回调
            h5ResultToNativeActivityMap.put(requestCode, context);
        }
    }

    private static void openUniversalLink(Uri urlObj, H5BridgeContext context) throws Exception {
        if (urlObj == null) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        boolean isValid = false;
        // The host must equal a listed entry exactly, so a host that merely ends with a listed
        // host is rejected.
        for (String host : UNIVERSAL_LINK_HOST_WHITE_LIST) {
            if (host.equals(urlObj.getHost())) {
                isValid = true;
                break;
            }
        }
        if (isValid) {
            // The link is opened in the Nebula container, and no bridge result is sent from here.
            MPNebula.startUrl(urlObj.toString());
        } else {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
    }

    private static Uri checkAndRebuildQuery4OperationPassword(Uri urlObj) throws JsapiException {
        Set<String> queryParameterNames = urlObj.getQueryParameterNames();
        // type is mandatory; a missing one throws, and a present but unknown or empty value throws
        // in the switch below.
        if (!queryParameterNames.contains("type")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        OperationPasswordFragment.OperationPasswordScenario operationPasswordScenario;
        switch (urlObj.getQueryParameter("type")) {
            case MODIFY_OPERATION_PASSWORD:
                operationPasswordScenario = OperationPasswordFragment.OperationPasswordScenario.MODIFY_PASSWORD_WITH_OLD_ONE;
                break;
            case SET_NEW_OPERATION_PASSWORD_ONLY:
                operationPasswordScenario = OperationPasswordFragment.OperationPasswordScenario.SET_PASSWORD_WITH_FACE_VERIFY;
                break;
            case SET_NEW_OPERATION_PASSWORD_WITH_THREE_FACTOR:
                operationPasswordScenario = OperationPasswordFragment.OperationPasswordScenario.SET_PASSWORD_WITH_THREE_FACTOR;
                break;
            default:
                throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        // A token is required for the two set scenarios only; the modify scenario may omit it.
        if (!queryParameterNames.contains("token")
                && !urlObj.getQueryParameter("type").equals(MODIFY_OPERATION_PASSWORD)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }
        String token = urlObj.getQueryParameter("token");

        // The result keeps the scheme, authority and path but drops every original query
        // parameter. Only scenario (the enum's toString) and token are added, so
        // type=SetNewOperationPasswordOnly&token=abc&x=1 becomes scenario plus token=abc, and x is
        // lost.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(urlObj.getScheme());
        builder.authority(urlObj.getAuthority());
        builder.path(urlObj.getPath());
        builder.appendQueryParameter("scenario", operationPasswordScenario.toString());
        builder.appendQueryParameter("token", token);

        return builder.build();
    }

    /**
     * Result codes 0 (RESULT_CANCELED) and -1 (RESULT_OK) both report error 0 with errorMessage
     * OK, and only data code tells them apart. Any other code becomes the error itself with an
     * empty message and no data code, so 1008 yields error 1008.
     */
    public static void buildOpenUrlJsapiResult(JSONObject jsapiResult, int resultCode) {
        // unknown result codes are passed through as the error value
        int error = resultCode;
        String errorMessage = "";
        if (resultCode == 0) {
            JsapiPlugin.getJsonData(jsapiResult).put("code", 0);
            error = 0;
            errorMessage="OK";
        } else if (resultCode == -1) {
            JsapiPlugin.getJsonData(jsapiResult).put("code", -1);
            error = 0;
            errorMessage="OK";
        }
        jsapiResult.put("error", error);
        jsapiResult.put("errorMessage", errorMessage);
    }

    /**
     * One instance is created per launch, and it unregisters itself on its first callback, so it
     * handles a single result.
     */
    protected static class FansH5ActivityResult implements OnH5ActivityResult {

        private H5BridgeContext context;

        public FansH5ActivityResult(H5BridgeContext context) {
            this.context = context;
        }

        @Override
        public void onGetResult(final int requestCode, final int resultCode, final Intent data) {
            H5ActivityResultManager.getInstance().remove(this);
            JSONObject jsonObject = new JSONObject();
            // The base payload is built first; the cases below add to it or overwrite its keys.
            buildOpenUrlJsapiResult(jsonObject, resultCode);
            switch (requestCode) {
                case OPEN_URL_REQUEST_CODE_LOGIN:
                    if (data != null) {
                        // The login activity's userInfo extra is cast to User and merged into the
                        // JSON by addUser2Json.
                        User user = (User) data.getSerializableExtra("userInfo");
                        JsapiPlugin.addUser2Json(jsonObject, user);
                    }
                    break;
                case OPEN_URL_REQUEST_CODE_SMS_CODE:
                    if (data != null) {
                        String token=data.getStringExtra("token");
                        JSONObject jsonData=JsapiPlugin.getJsonData(jsonObject);
                        // Two getJsonData calls nest the token one level deeper than the code key.
                        JsapiPlugin.getJsonData(jsonData).put("token", token);
                    }
                    break;
                case REQUEST_FOR_SCAN:
                    // The scan text is forwarded only when the activity returns RESULT_FOR_SCAN
                    // with data. The bridge still receives the base payload, where 1008 appears as
                    // the error.
                    if (resultCode == RESULT_FOR_SCAN && null != data) {
                        String result = data.getStringExtra("scanResult");
                        ScanHelper.getInstance().skip(context.getActivity(), result);
                    }
                    break;
                case REQUEST_FOR_PHOTO_EDIT:{
                    if(data == null){
                        // With no data, or an error extra of 6, the method returns without
                        // answering the bridge; it has already unregistered itself.
                        return;
                    }
                    if(data.hasExtra("error")) {
                        int error = data.getIntExtra("error", 0);
                        if(6 == error){
                            return;
                        }
                        jsonObject.put("error", error);
                    }
                    if(data.hasExtra("errorMessage")) {
                        jsonObject.put("errorMessage", data.getStringExtra("errorMessage"));
                    }
                    JSONObject jsonData = new JSONObject();
                    if(data.hasExtra("intentUri")) {
                        jsonData.put("url", data.getStringExtra("intentUri"));
                    }
                    // data is replaced by a new object holding only url, so the code set by
                    // buildOpenUrlJsapiResult does not survive here.
                    jsonObject.put("data", jsonData);
                }
                break;

                case RESULT_FOR_MEDIA_PLAY:
                    if(data!=null) {
                        // The error defaults to 0 when the extra is absent, and errorMessage is
                        // null if that extra is missing.
                        jsonObject.put("error", data.getIntExtra("error", 0));
                        jsonObject.put("errorMessage", data.getStringExtra("errorMessage"));
                    }
                      break;

            }
            // Every path except the two photo-edit early returns sends exactly one result.
            context.sendBridgeResult(jsonObject);
        }
    }

    private static void verifyOperationPassword(Uri urlObj, H5BridgeContext context) {
        String bizType = urlObj.getQueryParameter("bizType");
        String tip = urlObj.getQueryParameter("tip");

        // bizType and tip may be null when absent from the query; they travel to the dialog as
        // bizData.
        FansDialog.FansDialogBuilder<FansVerifyOperationPasswordDialog> builder = new FansDialog.FansDialogBuilder<>(FansVerifyOperationPasswordDialog.class, context.getActivity());
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("bizType", bizType);
        jsonObject.put("tip", tip);
        FansVerifyOperationPasswordDialog dialog = builder.setBizData(jsonObject).build();
        dialog.setCallback((resultCode, operatonType, data) -> {
            JSONObject jsonObject1 = new JSONObject();
            // The outer error is always 0 with OK. The dialog's resultCode goes into data code,
            // and type plus credential are added only for RESULT_OK; any other type carries type
            // alone.
            JsapiPlugin.buildJsapiResult(jsonObject1, 0, "OK");
            JSONObject jsonData=JsapiPlugin.getJsonData(jsonObject1);
            jsonData.put("code", resultCode);
            JSONObject jsonResult=JsapiPlugin.getJsonData(jsonData);
            if (resultCode == Activity.RESULT_OK) {
                jsonResult.put("type", operatonType);

                // type 0: password, type 1: zimId
                if (operatonType == 0) {
                    jsonResult.put("password", data);
                } else if (operatonType == 1) {
                    jsonResult.put("zimId", data);
                }
            }
            context.sendBridgeResult(jsonObject1);
        });
        // The callback is set before show, so it is already attached by the time the dialog
        // appears.
        dialog.show();
    }
}
