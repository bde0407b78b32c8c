/*
 * Bridges JavaScript calls from H5 pages to native features such as face verification, sharing,
 * payment, authorization, encryption, scanning and permission checks. onPrepare registers every
 * action name from a static handler map and from a fixed list. handleEvent looks the action up in
 * the map first and delegates to the handler it finds. Otherwise it dispatches through a chain of
 * private methods. Replies are JSON objects with error and errorMessage plus an optional data
 * object, built by the overloaded buildJsapiResult helpers, and handleException turns any thrown
 * exception into such a reply. Several actions reply later from service callbacks, while scan,
 * chooseAvatar and the photo-library permission check send no reply from this class on their
 * normal path.
 */
package com.beldanex.fans.nebula;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.basebridge.H5BaseBridgeContext;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.photo.H5UploadImagePlugin;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.SecurityUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;
import com.beldanex.fans.foundation.oauth.OAuthLiteResult;
import com.beldanex.fans.foundation.oauth.OAuthService;
import com.beldanex.fans.foundation.oauth.PayResult;
import com.beldanex.fans.foundation.share.ShareFactory;
import com.beldanex.fans.foundation.share.ShareManager;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.foundation.tradepay.AlipayManager;
import com.beldanex.fans.framework.NativeResult;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.face.FaceService;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.nebula.jsapi.AISynthesisHandler;
import com.beldanex.fans.nebula.jsapi.CheckStorageStatusHandler;
import com.beldanex.fans.nebula.jsapi.FaceDetectHandler;
import com.beldanex.fans.nebula.jsapi.SelectImageHandler;
import com.beldanex.fans.nebula.jsapi.FansLogHandler;
import com.beldanex.fans.nebula.jsapi.SavePAGInfoHandler;
import com.beldanex.fans.nebula.jsapi.SaveVideoHandler;
import com.beldanex.fans.nebula.jsapi.VibrateUtilsHandler;
import com.beldanex.fans.nebula.jsapi.FeedVideoHandler;
import com.beldanex.fans.nebula.jsapi.SupportVideoProcessorHandler;
import com.beldanex.fans.nebula.jsapi.AddWaterMarkHandler;
import com.beldanex.fans.nebula.jsapi.ArHandler;
import com.beldanex.fans.nebula.jsapi.ArSupportHandler;
import com.beldanex.fans.nebula.jsapi.AssetUtilsHandler;
import com.beldanex.fans.nebula.jsapi.AudioHandler;
import com.beldanex.fans.nebula.jsapi.BackPackUtilsHandler;
import com.beldanex.fans.nebula.jsapi.CalendarHandler;
import com.beldanex.fans.nebula.jsapi.ChooseImageHandler;
import com.beldanex.fans.nebula.jsapi.FetchAIGCResourceHandler;
import com.beldanex.fans.nebula.jsapi.FetchUserInfoHandler;
import com.beldanex.fans.nebula.jsapi.FloatingVideoHandler;
import com.beldanex.fans.nebula.jsapi.GetDisplayMetricsHandler;
import com.beldanex.fans.nebula.jsapi.GetDowngradeResultHandler;
import com.beldanex.fans.nebula.jsapi.GetImageInfoHandler;
import com.beldanex.fans.nebula.jsapi.GetUserInfoHandler;
import com.beldanex.fans.nebula.jsapi.H5VideoPlayerHandler;
import com.beldanex.fans.nebula.jsapi.HideCommentWindowHandler;
import com.beldanex.fans.nebula.jsapi.HistoryGalleryWindowHandler;
import com.beldanex.fans.nebula.jsapi.LogoutHandler;
import com.beldanex.fans.nebula.jsapi.MultiAudioHandler;
import com.beldanex.fans.nebula.jsapi.OAuthHandler;
import com.beldanex.fans.nebula.jsapi.OpenUrlHandler;
import com.beldanex.fans.nebula.jsapi.PreviewPictureHandler;
import com.beldanex.fans.nebula.jsapi.RemoteConfigHandler;
import com.beldanex.fans.nebula.jsapi.Save2AlbumHandler;
import com.beldanex.fans.nebula.jsapi.ShowHalfWebViewHandler;
import com.beldanex.fans.nebula.jsapi.StoreHandler;
import com.beldanex.fans.nebula.jsapi.ToastHandler;
import com.beldanex.fans.nebula.jsapi.UploadPagVideoHandler;
import com.beldanex.fans.nebula.jsapi.polling.NativePollingHandler;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.ScanActivity;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.uiwidget.dialog.FansPermissionDialog;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.NotificationUtil;
import com.mpaas.mpaasadapter.api.MpaasPropertiesUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Instances carry no fields of their own; the logger and the handler registry are static, so every
 * plugin instance shares the same handler objects.
 */
public class JsapiPlugin extends H5SimplePlugin {

    private static final Logger logger = LogManager.getLogger(JsapiPlugin.class);

    /**
     * Keys read from request parameters or written into bridge replies; error, errorMessage and
     * data form the common reply shape used by every buildJsapiResult overload.
     */
    public static final String ATTR_NAME_BIZ_TYPE = "bizType";
    public static final String ATTR_NAME_CIPHER_TEXT = "cipherText";
    public static final String ATTR_NAME_CODE = "code";
    public static final String ATTR_NAME_DATA = "data";
    public static final String ATTR_NAME_ERROR = "error";
    public static final String ATTR_NAME_ERROR_MESSAGE = "errorMessage";
    public static final String ATTR_NAME_PLAIN_TEXT = "plainText";
    public static final String ATTR_NAME_SELECT_SKIN_ID = "selectedSkinId";
    public static final String ATTR_NAME_SKIN_TYPE = "skinType";
    public static final String ATTR_NAME_THEME = "theme";
    public static final String ATTR_NAME_TYPE = "type";
    public static final String ATTR_NAME_ZIM_ID = "zimId";
    public static final String BIZ_TYPE_WIRELESS_GUARD = "wirelessGuard";

    /**
     * Action names dispatched by handleEvent, either through the registry or through its if-else
     * chain; the two marked private are only referenced inside this class.
     */
    public static final String JS_API_LOGOUT = "logout";
    public static final String JS_API_GET_ZIM_META_INFO = "getZimMetaInfo";
    public static final String JS_API_FACE_VERIFY = "faceVerify";
    public static final String JS_API_SHARE = "share";
    public static final String JS_API_CHOOSEAVATAR = "chooseAvatar";
    public static final String JS_API_TRADEPAY = "payOrder";
    public static final String JS_API_GET_AUTH_CODE = "getAuthCode";
    public static final String JS_API_CONFIRM_SUBSCRIBE_ACCOUNT = "confirmUnsubscribeAccount";
    public static final String JS_API_ENCRYPT = "encrypt";
    public static final String JS_API_DECRYPT = "decrypt";
    public static final String JS_API_SCAN = "scan";
    public static final String JS_API_GET_SYSTEM_INFO = "getSystemInfo";
    public static final String JS_API_APP_VERSION = "getAppInfo";
    private static final String JS_API_UPLOAD_IMAGE = "uploadImage";
    private static final String JS_API_DOWNLOAD_IMAGE = "downloadImage";
    private static final String JS_API_PERMISSION = "getAuthorizationStatus";
    public static final String JS_API_EXHIBITION = "exhibition";
    public static final String JS_API_CHECK_PERMISSION_STATUS = "checkPermissionStatus";
    public static final String JS_API_OPEN_SYSTEM_SETTINGS = "openSystemSettings";
    public static final String JS_API_ADD_CALENDAR_REMINDER = "addCalendarReminder";
    public static final String JS_API_DISMISS_TOAST = "dismissToast";
    public static final String JS_API_HIDE_FLOATING_VIDEO = "hideFloatingVideo";
    public static final String JS_API_HISTORY_GALLERY_WINDOW = "historyGalleryWindow";
    public static final String JS_API_PAUSE_AUDIO = "pauseAudio";
    public static final String JS_API_PLAY_AUDIO = "playAudio";
    public static final String JS_API_SAVE_GIF = "saveGif";
    public static final String JS_API_SAVE_IMAGE = "saveImage";
    public static final String JS_API_SHOW_FLOATING_VIDEO = "showFloatingVideo";
    public static final String JS_API_SHOW_TOAST = "showToast";
    public static final String JS_API_STOP_AUDIO = "stopAudio";

    // 钉钉分享回调
    public static final String JS_MESSAGE_DINGDING_SHARE = "NEBULANOTIFY_DINGDING_SHARERESULT";
    // 支付回调
    public static final String JS_MESSAGE_TRADEPAY = "NEBULANOTIFY_PAYMENTRESULT";

    /**
     * Action names registered with the event filter in addition to the registry keys; logout and
     * addCalendarReminder also appear as registry keys, and since handleEvent checks the registry
     * first, those two are served by their registered handlers.
     */
    public static final String[] API_LIST = new String[]{
        JS_API_LOGOUT,
        JS_API_GET_ZIM_META_INFO,
        JS_API_FACE_VERIFY,
        JS_API_SHARE,
        JS_API_CHOOSEAVATAR,
        JS_API_TRADEPAY,
        JS_API_GET_AUTH_CODE,
        JS_API_CONFIRM_SUBSCRIBE_ACCOUNT,
        JS_API_ENCRYPT,
        JS_API_DECRYPT,
        JS_API_SCAN,
        JS_API_GET_SYSTEM_INFO,
        JS_API_APP_VERSION,
        JS_API_UPLOAD_IMAGE,
        JS_API_DOWNLOAD_IMAGE,
        JS_API_PERMISSION,
        JS_API_EXHIBITION,
        JS_API_CHECK_PERMISSION_STATUS,
        JS_API_OPEN_SYSTEM_SETTINGS,
        JS_API_ADD_CALENDAR_REMINDER
    };

    /**
     * event handlers keyed by h5 action name
     */
    private static final Map<String, EventHandler> eventHandlerRegistry = buildEventHandlerRegistry();

    /**
     * Runs once, when the class initializes the static registry field. A key put a second time
     * replaces the earlier handler, and one handler instance may sit under several keys, receiving
     * the event so it can tell its actions apart by name.
     */
    private static Map<String, EventHandler> buildEventHandlerRegistry() {
        Map<String, EventHandler> map = new HashMap<>(32);

        map.put("openUrl", new OpenUrlHandler());
        map.put("getUserInfo", new GetUserInfoHandler());
        map.put("fetchUserInfo", new FetchUserInfoHandler());
        map.put("getDisplayMetrics", new GetDisplayMetricsHandler());
        map.put(JS_API_LOGOUT, new LogoutHandler());
        map.put("store", new StoreHandler());
        map.put("getDowngradeResult", new GetDowngradeResultHandler());
        map.put("showHalfWebView", new ShowHalfWebViewHandler());
        map.put("hideCommentWindow", new HideCommentWindowHandler());
        map.put(JS_API_ADD_CALENDAR_REMINDER, new CalendarHandler());
        map.put("previewPicture", new PreviewPictureHandler());
        map.put("selectImage", new ChooseImageHandler());
        map.put("selectImageNew", new SelectImageHandler());
        map.put("getPhotoInfo", new GetImageInfoHandler());
        map.put("isArSupported", new ArSupportHandler());

        // One Save2AlbumHandler object answers both saveGif and saveImage; the toast, audio,
        // floating-video, video-player and multi-audio groups below share an instance in the same
        // way.
        EventHandler save2AlbumHandler = new Save2AlbumHandler();
        map.put(JS_API_SAVE_GIF, save2AlbumHandler);
        map.put(JS_API_SAVE_IMAGE, save2AlbumHandler);

        EventHandler toastHandler = new ToastHandler();
        map.put(JS_API_SHOW_TOAST, toastHandler);
        map.put(JS_API_DISMISS_TOAST, toastHandler);

        EventHandler audioHandler = new AudioHandler();
        map.put(JS_API_PLAY_AUDIO, audioHandler);
        map.put(JS_API_PAUSE_AUDIO, audioHandler);
        map.put(JS_API_STOP_AUDIO, audioHandler);

        EventHandler arHandler = new ArHandler();
        map.put("isArSupported", arHandler);

        EventHandler configHandler = new RemoteConfigHandler();
        map.put("getRemoteConfig", configHandler);

        EventHandler historyGalleryWindowHandler = new HistoryGalleryWindowHandler();
        map.put(JS_API_HISTORY_GALLERY_WINDOW, historyGalleryWindowHandler);

        EventHandler floatingVideoHandler = new FloatingVideoHandler();
        map.put(JS_API_SHOW_FLOATING_VIDEO, floatingVideoHandler);
        map.put(JS_API_HIDE_FLOATING_VIDEO, floatingVideoHandler);

        // the Kotlin JsApiHandler family, under the actions their own code answers
        EventHandler videoPlayerHandler = new H5VideoPlayerHandler();
        map.put("openVideoPlayer", videoPlayerHandler);
        map.put("closeVideoPlayer", videoPlayerHandler);
        map.put("playVideo", videoPlayerHandler);
        map.put("pauseVideo", videoPlayerHandler);
        map.put("seekVideo", videoPlayerHandler);

        EventHandler multiAudioHandler = new MultiAudioHandler();
        map.put("playMultiAudio", multiAudioHandler);
        map.put("stopMultiAudio", multiAudioHandler);
        map.put("pauseMultiAudio", multiAudioHandler);
        map.put("resumeMultiAudio", multiAudioHandler);

        map.put("authorizeUserInfo", new OAuthHandler());
        map.put("fetchAIGCResource", new FetchAIGCResourceHandler());
        map.put("nativePolling", new NativePollingHandler());
        map.put("addWatermark", new AddWaterMarkHandler());
        map.put("assetUtils", new AssetUtilsHandler());
        map.put("uploadPagVideo", new UploadPagVideoHandler());
        map.put("backPackUtils", new BackPackUtilsHandler());
        map.put("checkStorageStatus", new CheckStorageStatusHandler());
        map.put("feedVideo", new FeedVideoHandler());
        map.put("supportVideoProcessor", new SupportVideoProcessorHandler());
        map.put("aiSynthesis", new AISynthesisHandler());
        map.put("saveVideo", new SaveVideoHandler());
        map.put("vibrateUtils", new VibrateUtilsHandler());
        map.put("faceDetect", new FaceDetectHandler());
        map.put("fansLog", new FansLogHandler());
        map.put("savePAGInfo", new SavePAGInfoHandler());

        return map;
    }

    /**
     * Joins the registry keys and API_LIST into one array sized registry size plus list length;
     * with, say, 50 keys and the 20 list entries the result has 70 slots. Registry keys come first
     * in HashMap iteration order, which is unspecified, and a name present in both sources appears
     * twice.
     */
    public static String[] getJavaScriptInterfaceNames() {
        Set<String> keySet = eventHandlerRegistry.keySet();
        String[] finalArray = new String[keySet.size() + API_LIST.length];
        int idx = 0;

        for (String action : keySet) {
            finalArray[idx++] = action;
        }

        for (String action : API_LIST) {
            finalArray[idx++] = action;
        }

        return finalArray;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // The superclass call runs before the actions are added, so the filter it prepares also
        // receives every name from both sources; an action left off the filter would never reach
        // handleEvent.
        super.onPrepare(filter);

        for (String action : eventHandlerRegistry.keySet()) {
            filter.addAction(action);
        }

        for (String action : API_LIST) {
            filter.addAction(action);
        }
    }

    /**
     * Returns true once an action is recognized and false only for an unknown one. Replies go back
     * through context, often asynchronously from inside the called method, so the return value
     * only reports whether this plugin took the event.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        String action = event.getAction();

        // Registry lookup is an exact, case-sensitive HashMap match, and its handler's own return
        // value becomes the result of this method.
        EventHandler handler = eventHandlerRegistry.get(action);
        if (handler != null) {
            return handler.handleEvent(event, context);
        }

        // Only getZimMetaInfo and faceVerify compare without regard to case; every other branch
        // uses equals. For example, "FACEVERIFY" reaches faceVerify, while "SHARE" matches nothing
        // and falls to the final else.
        if (JS_API_GET_ZIM_META_INFO.equalsIgnoreCase(action)) {
            getZimMetaInfo(context);
        } else if (JS_API_FACE_VERIFY.equalsIgnoreCase(action)) {
            faceVerify(event, context);
        } else if (JS_API_SHARE.equals(action)) {
            // Wrapping each call converts any exception, including a NullPointerException from a
            // missing parameter object, into an error reply through handleException instead of
            // letting it escape the bridge.
            try {
                share(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_CHOOSEAVATAR.equals(action)) {
            try {
                chooseAvatar(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_TRADEPAY.equals(action)) {
            try {
                tradePay(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_GET_AUTH_CODE.equals(action)) {
            try {
                getAuthCode(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_CONFIRM_SUBSCRIBE_ACCOUNT.equals(action)) {
            try {
                confirmSubscribeAccount(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_ENCRYPT.equals(action)) {
            try {
                encrypt(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_DECRYPT.equals(action)) {
            try {
                decrypt(event.getParam(), context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_SCAN.equals(action)) {
            try {
                scan(context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_GET_SYSTEM_INFO.equals(action)) {
            // getSystemInfo and getAppInfo run without a try block, and getZimMetaInfo and
            // faceVerify catch their own exceptions internally.
            getSystemInfo(context);
        } else if (JS_API_APP_VERSION.equals(action)) {
            getAppInfo(context);
        } else if (JS_API_DOWNLOAD_IMAGE.equals(action)) {
            try {
                H5UploadImagePlugin.downloadImage(event, context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_UPLOAD_IMAGE.equals(action)) {
            try {
                H5UploadImagePlugin.uploadToMediaService(event, context);
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_PERMISSION.equals(action)) {
            try {
                checkReadExternalStoragePermission(context, event.getParam());
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_CHECK_PERMISSION_STATUS.equals(action)) {
            try {
                checkPermissionStatus(context, event.getParam());
            } catch (Exception e) {
                handleException(e, context);
            }
        } else if (JS_API_OPEN_SYSTEM_SETTINGS.equals(action)) {
            try {
                openSystemSettings(context, event.getParam());
            } catch (Exception e) {
                handleException(e, context);
            }
        } else {
            // An action that passed the filter but matches neither the registry nor any branch is
            // logged here and reported as unhandled by returning false.
            logger.error("Unknown h5 event: " + action);
            return false;
        }
        return true;
    }

    /**
     * Declines every event at the intercept stage, so all work happens in handleEvent.
     */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    // ------------------------------------------------------------------------
    //  common function
    // ------------------------------------------------------------------------
    public static void buildJsapiResult(JSONObject res, int error, String errorMsg) {
        // Writes the two common reply fields, overwriting any values already under those keys and
        // leaving other entries untouched.
        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMsg);
    }

    /**
     * Maps a NativeResult onto the reply: success always becomes 0 with "OK", regardless of the
     * result's own code; failure copies code and customMessage unchanged.
     */
    public static void buildJsapiResult(JSONObject res, NativeResult nativeResult) {
        if (nativeResult.isSuccess()) {
            res.put(ATTR_NAME_ERROR, 0);
            res.put(ATTR_NAME_ERROR_MESSAGE, "OK");
        } else {
            res.put(ATTR_NAME_ERROR, nativeResult.code);
            res.put(ATTR_NAME_ERROR_MESSAGE, nativeResult.customMessage);
        }
    }

    /**
     * On success the reply gets 0, "OK" and data.authCode; on failure it gets 51 and the result's
     * toast text. In both cases data also receives resultCode and resultStatus, so a failed
     * payment still tells the page which result code came back.
     */
    public static void buildJsapiResult(JSONObject res, PayResult tradePayResult) {
        int error;
        String errorMsg;

        // Taken before the branch because both paths write into data.
        JSONObject data = getJsonData(res);

        if (tradePayResult.isSuccess()) {
            error = 0;
            errorMsg = "OK";
            data.put("authCode", tradePayResult.getAuthCode());
        } else {
            error = 51;
            errorMsg = tradePayResult.getToastText();
        }

        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMsg);
        data.put("resultCode", tradePayResult.getResultCode());
        data.put("resultStatus", tradePayResult.getResultStatus());
    }

    /**
     * Same layout as the payment overload, but resultStatus is taken from getResult(); a failed
     * authorization yields error 51 with the toast text, plus resultCode and resultStatus in data.
     */
    public static void buildJsapiResult(JSONObject res, OAuthLiteResult authLiteResult) {
        int error;
        String errorMsg;

        JSONObject data = getJsonData(res);

        if (authLiteResult.isSuccess()) {
            error = 0;
            errorMsg = "OK";
            data.put("authCode", authLiteResult.getAuthCode());
        } else {
            error = 51;
            errorMsg = authLiteResult.getToastText();
        }

        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMsg);
        data.put("resultCode", authLiteResult.getResultCode());
        data.put("resultStatus", authLiteResult.getResult());
    }

    /**
     * Returns the existing data object when the reply already has one, so successive writers add
     * to it instead of replacing it; otherwise a new object is created and attached before being
     * returned.
     */
    public static JSONObject getJsonData(JSONObject res) {
        JSONObject data = res.getJSONObject(ATTR_NAME_DATA);
        if (data == null) {
            data = new JSONObject();
            res.put(ATTR_NAME_DATA, data);
        }
        return data;
    }

    /**
     * Looks the service up on every call. A null lookup is thrown as SERVICE_NOT_EXIST, which
     * handleException later turns into error 5.
     */
    public static MemberService getMemberService() throws JsapiException {
        MemberService memberService = (MemberService)
            MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (memberService == null) {
            throw new JsapiException(JsapiException.ExceptionType.SERVICE_NOT_EXIST);
        }
        return memberService;
    }

    /**
     * Instance counterpart to getMemberService for the face service, with the same
     * null-to-SERVICE_NOT_EXIST rule.
     */
    private FaceService getFaceService() throws JsapiException {
        FaceService faceService = (FaceService)
            MicroContextFactory.getInstance().findService(MicroServiceType.FACE);
        if (faceService == null) {
            throw new JsapiException(JsapiException.ExceptionType.SERVICE_NOT_EXIST);
        }
        return faceService;
    }

    /**
     * Synchronous: reads the meta info, places it under data.metaInfo and replies at once; a
     * missing face service or any other failure is caught here and routed through handleException.
     */
    private void getZimMetaInfo(H5BridgeContext context) {
        try {
            String metaInfo = getFaceService().getZimMetaInfo();

            JSONObject data = new JSONObject();
            data.put("metaInfo", metaInfo);

            JSONObject res = new JSONObject();
            // The error fields are written before data is attached; the order is harmless because
            // data is set with a direct put that adds a new key.
            buildJsapiResult(res, 0, "OK");
            res.put(ATTR_NAME_DATA, data);
            context.sendBridgeResult(res);
        } catch (Exception e) {
            handleException(e, context);
        }
    }

    /**
     * zimId takes precedence: when both zimId and bizType are given, only verify is called and
     * bizType is ignored. With neither, INVALID_PARAMETER is thrown and becomes error 2. Each
     * callback builds its reply through buildZimJsapiResult, echoing the zimId the service
     * returns.
     */
    private void faceVerify(H5Event event, H5BridgeContext context) {
        try {
            String zimId = event.getParam().getString(ATTR_NAME_ZIM_ID);
            String bizType = event.getParam().getString(ATTR_NAME_BIZ_TYPE);

            Activity activity = context.getActivity();
            // A null activity throws NullPointerException here, before any service call, and the
            // catch below turns it into error 3.
            Objects.requireNonNull(activity);

            if (!TextUtils.isEmpty(zimId)) {
                getFaceService().verify(activity, zimId, (result, zimResponse, zimId1) -> {
                    JSONObject res = new JSONObject();
                    buildZimJsapiResult(res, result, zimResponse, zimId1);
                    context.sendBridgeResult(res);
                });
            } else if (!TextUtils.isEmpty(bizType)) {
                getFaceService().fetchZimIdAndVerify(activity, bizType, (result, zimResponse, zimId2) -> {
                    JSONObject res = new JSONObject();
                    buildZimJsapiResult(res, result, zimResponse, zimId2);
                    context.sendBridgeResult(res);
                });
            } else {
                throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            }
        } catch (Exception e) {
            handleException(e, context);
        }
    }

    /**
     * Maps each exception type to a fixed code and message: SERVICE_NOT_EXIST to 5,
     * INTERFACE_NO_PERMISSION to 4, NO_EXTERNAL_STORAGE_PERMISSION to 13, INVALID_PARAMETER to 2,
     * and any other type to 3. For example, a missing orderStr in payOrder yields error 2.
     */
    public static void buildJsapiResult(JSONObject res, JsapiException e) {
        int error;
        String errorMsg;
        switch (e.getType()) {
            case SERVICE_NOT_EXIST:
                error = 5;
                errorMsg = "服务不存在";
                break;
            case INTERFACE_NO_PERMISSION:
                error = 4;
                errorMsg = "接口无权限";
                break;
            case NO_EXTERNAL_STORAGE_PERMISSION:
                error = 13;
                errorMsg = "“鲸探”想访问你的“相册”，“鲸探”需要你的同意，才能访问相册";
                break;
            case INVALID_PARAMETER:
                error = 2;
                errorMsg = "参数无效";
                break;
            default:
                error = 3;
                errorMsg = "发生未知错误";
        }

        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMsg);
    }

    /**
     * Fallback for exceptions that are neither JsapiException nor ActivityNotFoundException: it
     * logs and writes code 3 with a generic message, so the page never receives exception text.
     */
    private static void buildJsapiResult(JSONObject res, Exception e) {
        logger.error(e.toString());
        res.put(ATTR_NAME_ERROR, 3);
        res.put(ATTR_NAME_ERROR_MESSAGE, "发生未知错误");
    }

    /**
     * Success requires both a successful native result and a non-null ZIMResponse whose own
     * derived result also succeeds; any failure reports the code and message of whichever result
     * failed. data.zimId is written on every path, so the page gets the id even when verification
     * fails.
     */
    private static void buildZimJsapiResult(JSONObject res, NativeResult nativeResult,
        ZIMResponse zimResponse, String zimId) {

        int error;
        String errorMsg;
        // When the native call succeeded, nativeResult is replaced by the one derived from
        // zimResponse, so the verification outcome decides the reply, not the transport outcome.
        if (nativeResult.isSuccess() && zimResponse != null) {
            nativeResult = NativeResult.buildZimResponseResult(zimResponse);
            if (nativeResult.isSuccess()) {
                error = 0;
                errorMsg = "OK";
            } else {
                error = nativeResult.code;
                errorMsg = nativeResult.customMessage;
            }
        } else {
            error = nativeResult.code;
            errorMsg = nativeResult.customMessage;
        }

        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMsg);

        JSONObject data = new JSONObject();
        data.put(ATTR_NAME_ZIM_ID, zimId);
        res.put(ATTR_NAME_DATA, data);
    }

    /**
     * Central error path used by every dispatch branch: it logs, chooses a mapping by exception
     * class and always sends exactly one reply through context.
     */
    public static void handleException(Exception e, H5BridgeContext context) {
        logger.error(e.toString());
        JSONObject res = new JSONObject();
        if (e instanceof JsapiException) {
            JsapiException exception = (JsapiException) e;
            buildJsapiResult(res, exception);
        } else if (e instanceof ActivityNotFoundException) {
            buildJsapiResult(res, 2, "参数无效");
        } else {
            buildJsapiResult(res, e);
        }
        context.sendBridgeResult(res);
    }

    /**
     * A null user leaves res unchanged. Otherwise the user's JSON replaces data wholesale, so any
     * entries placed in data earlier are lost.
     */
    public static void addUser2Json(JSONObject res, User user) {
        if (user == null) {
            return;
        }

        JSONObject data = user.getJsonObject();
        res.put(ATTR_NAME_DATA, data);
    }

    // JS_API_SHARE
    private void share(JSONObject paramObject, H5BridgeContext context) {
        // res is only used for the empty-parameter reply; on the normal path the share manager's
        // listener forwards its own result object unchanged for both success and failure.
        JSONObject res = new JSONObject();
        if (paramObject == null || paramObject.isEmpty()) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        // The share model is built from the whole parameter object, and the activity from context
        // is passed to the factory to pick and configure the manager.
        ShareModel shareModel = ShareManager.makeShareModel(paramObject);
        ShareManager shareManager = ShareFactory.getShareManagerInstance(context.getActivity(), shareModel,
            new ShareManager.Listener() {
                @Override
                public void onSuccess(JSONObject tResultParam) {
                    context.sendBridgeResult(tResultParam);
                }

                @Override
                public void onFailure(JSONObject tResultParam) {
                    context.sendBridgeResult(tResultParam);
                }
            });
        // Only starts sharing; the reply reaches the page later, through the listener.
        shareManager.share();
    }

    /**
     * Validates that orderStr is present, non-empty and not whitespace, answering error 2
     * otherwise; the payment outcome is then forwarded unchanged from the AlipayManager listener.
     */
    private void tradePay(JSONObject paramObject, H5BridgeContext context) {
        JSONObject res = new JSONObject();

        // containsKey alone would accept a key mapped to an empty value, so the string itself is
        // checked again below.
        if (paramObject == null || paramObject.isEmpty() || !paramObject.containsKey("orderStr")) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        String orderStr = paramObject.getString("orderStr");
        if (StringUtils.isEmpty(orderStr) || StringUtils.isSpace(orderStr)) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        AlipayManager.tradePay(context.getActivity(), orderStr, new AlipayManager.Listener() {
            @Override
            public void onSuccess(JSONObject tResultParam) {
                context.sendBridgeResult(tResultParam);
            }

            @Override
            public void onFailure(JSONObject tResultParam) {
                context.sendBridgeResult(tResultParam);
            }
        });
    }

    /**
     * Only an empty or missing parameter object gets a reply here; otherwise sourceType is copied
     * into the extras and the photo edit page opens, with no reply sent from this method.
     */
    private void chooseAvatar(JSONObject paramObject, H5BridgeContext context) {
        JSONObject res = new JSONObject();
        if (paramObject == null || paramObject.isEmpty()) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        // sourceType may be absent; the Bundle then holds null under that key and the page
        // receives it as is.
        String sourceType = paramObject.getString("sourceType");
        Bundle extras = new Bundle();
        extras.putString("sourceType", sourceType);

        PageRouteManager.openPhotoEditPage(context, extras);
    }

    /**
     * A null paramObject throws NullPointerException on the first line, which the caller turns
     * into error 3. The type must match the literal case-insensitively, so any casing passes; the
     * auth outcome is written by the OAuthLiteResult overload in the callback.
     */
    private void getAuthCode(JSONObject paramObject, H5BridgeContext context) throws Exception {
        String type = paramObject.getString("type");
        if (TextUtils.isEmpty(type) || !type.equalsIgnoreCase("alipay")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        OAuthService oAuthService = new OAuthService(context.getActivity());
        oAuthService.openAuthLite(authLiteResult -> {
            JSONObject res = new JSONObject();
            buildJsapiResult(res, authLiteResult);
            context.sendBridgeResult(res);
        });
    }

    /**
     * Both type and token must be non-empty or INVALID_PARAMETER (error 2) is thrown; a null
     * paramObject surfaces as error 3 through the caller's catch.
     */
    private void confirmSubscribeAccount(JSONObject paramObject, H5BridgeContext context) throws Exception {
        String type = paramObject.getString("type");
        String token = paramObject.getString("token");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(type)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        getMemberService().confirmUnsubscribeAccount(token, type, nativeResult -> {
            JSONObject res = new JSONObject();
            buildJsapiResult(res, nativeResult);

            // On success a toast is shown, the home page opens and the current activity is
            // finished, all before the reply is sent below.
            if (nativeResult.isSuccess()) {
                String successMsg =
                    context.getActivity().getResources().getString(R.string.unsubscribe_account_success);
                FansToastUtil.showBizSuccess(successMsg);
                PageRouteManager.goHome(context.getActivity());
                context.getActivity().finish();
            }

            // Sent on both paths, after the success-side navigation, so the reply always follows
            // any activity change.
            context.sendBridgeResult(res);
        });
    }

    /**
     * A null, empty or whitespace-only plainText is rejected with INVALID_PARAMETER (error 2)
     * before any encryption runs.
     */
    private void encrypt(JSONObject paramObject, H5BridgeContext context) throws JsapiException {
        JSONObject res = new JSONObject();

        if (paramObject == null || paramObject.isEmpty()) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String plainText = paramObject.getString(ATTR_NAME_PLAIN_TEXT);
        if (StringUtils.isEmpty(plainText) || StringUtils.isSpace(plainText)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String cipherText = SecurityUtils.encrypt(context.getActivity(), plainText);

        // A null from SecurityUtils is the only failure signal checked here and becomes error 22;
        // otherwise the cipher text is returned under data.cipherText.
        if (cipherText == null) {
            res.put(ATTR_NAME_ERROR, 22);
            res.put(ATTR_NAME_ERROR_MESSAGE, "加密失败");
        } else {
            res.put(ATTR_NAME_ERROR, 0);
            res.put(ATTR_NAME_ERROR_MESSAGE, "OK");
            JSONObject data = JsapiPlugin.getJsonData(res);
            data.put(ATTR_NAME_CIPHER_TEXT, cipherText);
            res.put(ATTR_NAME_DATA, data);
        }

        context.sendBridgeResult(res);
    }

    /**
     * Mirrors encrypt: cipherText must be non-empty and not whitespace, a null result becomes
     * error 3 with a decrypt-failure message, and success puts the plain text under
     * data.plainText.
     */
    private void decrypt(JSONObject paramObject, H5BridgeContext context) throws JsapiException {
        JSONObject res = new JSONObject();

        if (paramObject == null || paramObject.isEmpty()) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String cipherText = paramObject.getString(ATTR_NAME_CIPHER_TEXT);
        if (StringUtils.isEmpty(cipherText) || StringUtils.isSpace(cipherText)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String plainText = SecurityUtils.decrypt(context.getActivity(), cipherText);

        if (plainText == null) {
            res.put(ATTR_NAME_ERROR, 3);
            res.put(ATTR_NAME_ERROR_MESSAGE, "解密失败");
        } else {
            res.put(ATTR_NAME_ERROR, 0);
            res.put(ATTR_NAME_ERROR_MESSAGE, "OK");
            JSONObject data = JsapiPlugin.getJsonData(res);
            data.put(ATTR_NAME_PLAIN_TEXT, plainText);
            res.put(ATTR_NAME_DATA, data);
        }

        context.sendBridgeResult(res);
    }

    private void scan(H5BridgeContext context) {
        // The scan activity is started with this request code and nothing is sent to the page
        // here; any scan result arrives through the activity's result callback outside this
        // method.
        final Activity activity = context.getActivity();

        // 1007: request code for the scan result
        activity.startActivityForResult(new Intent(activity, ScanActivity.class),
            1007);
    }

    /**
     * The reply holds version, platform and model at the top level, with no error or data fields,
     * unlike the other replies built in this class.
     */
    private void getSystemInfo(H5BridgeContext context) {
        JSONObject res = new JSONObject();
        res.put("version", Build.VERSION.RELEASE);
        res.put("platform", "Android");
        res.put("model", Build.MODEL);
        context.sendBridgeResult(res);
    }

    /**
     * The workspace id is read first and always included; h5PackageInfo is added only when the
     * context is an H5BaseBridgeContext and the reflective read succeeds.
     */
    private void getAppInfo(H5BridgeContext context) {
        JSONObject res = new JSONObject();
        JSONObject subData = new JSONObject();
        String workSpaceId = MpaasPropertiesUtil
            .getWorkSpaceId(BaseUtil.getBaseContext());
        subData.put("workspace", workSpaceId);

        // reads the page held by the bridge via reflection to report the h5 package info
        if (context instanceof H5BaseBridgeContext) {
            // The bridge is the public field of H5BaseBridgeContext, read directly.
            H5Bridge bridge = ((H5BaseBridgeContext) context).bridge;
            try {
                // Reads the declared field "e" of the named bridge implementation class, made
                // accessible because it is not public, and casts it to H5Page to reach its page
                // data.
                Class bridgeClz = Class.forName("com.alipay.mobile.nebulacore.bridge.H5BridgeImpl");
                Field instanceField = bridgeClz.getDeclaredField("e");
                instanceField.setAccessible(true);
                H5Page page = (H5Page) instanceField.get(bridge);
                String appVersion = page.getPageData().getAppVersion();
                String appId = page.getPageData().getAppId();
                JSONObject h5PackageInfo = new JSONObject();
                h5PackageInfo.put("version", appVersion);
                h5PackageInfo.put("appId", appId);
                subData.put("h5PackageInfo", h5PackageInfo);
            } catch (Exception e) {

            }
        }

        subData.put("appVersion", "1.5.7");

        // The data object is attached before the error fields; the two writes touch different
        // keys, so their order does not matter.
        res.put("data", subData);
        buildJsapiResult(res, 0, "OK");

        context.sendBridgeResult(res);
    }

    /**
     * Accepts only type "photoLibrary", answering error 2 for anything else. On success no reply
     * is sent here; the permission dialog is built and receives the bridge context instead.
     */
    private void checkReadExternalStoragePermission(H5BridgeContext context, JSONObject param) {
        JSONObject res = new JSONObject();

        if (param == null || param.isEmpty() || !param.containsKey("type")) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        String type = param.getString("type");
        // StringUtils.equals is used here, while the push checks below rely on
        // "push".equals(type); both forms handle a null type without throwing.
        if (!StringUtils.equals(type, "photoLibrary")) {
            JsapiException e = new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
            buildJsapiResult(res, e);
            context.sendBridgeResult(res);
            return;
        }

        ((FansPermissionDialog) new FansDialog.FansDialogBuilder<>(
            FansPermissionDialog.class, context.getActivity())
            .setPageName("FansPermissionDialog")
            .setTag("FansPermissionDialog").build()).setContext(context).show();
    }


    /**
     * Only type "push" is accepted, and anything else throws INVALID_PARAMETER (error 2). The
     * reply is 0 with "OK" and a boolean data.enable taken from NotificationUtil.
     */
    private void checkPermissionStatus(H5BridgeContext context, JSONObject param)
        throws JsapiException {
        if (param == null || param.isEmpty() || !param.containsKey("type")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String type = param.getString("type");
        if (!"push".equals(type)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        boolean enable = NotificationUtil.checkPushEnabled(context.getActivity());

        JSONObject res = new JSONObject();
        buildJsapiResult(res, 0, "OK");

        // getJsonData creates the data object on the reply, because buildJsapiResult only wrote
        // error and errorMessage.
        JSONObject data = JsapiPlugin.getJsonData(res);
        data.put("enable", enable);
        context.sendBridgeResult(res);
    }

    /**
     * Same "push"-only validation as checkPermissionStatus. The settings screen is opened and 0 is
     * returned right away, so the reply says nothing about what the user changes there.
     */
    private void openSystemSettings(H5BridgeContext context, JSONObject param)
        throws JsapiException {
        if (param == null || param.isEmpty() || !param.containsKey("type")) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        String type = param.getString("type");
        if (!"push".equals(type)) {
            throw new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER);
        }

        // If no activity can handle the settings intent and it throws ActivityNotFoundException,
        // the caller's catch maps it to error 2.
        NotificationUtil.openNotificationSetting(context.getActivity());

        JSONObject res = new JSONObject();
        buildJsapiResult(res, 0, "OK");
        context.sendBridgeResult(res);
    }
}
