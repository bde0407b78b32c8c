/*
 * Routes an open-URL bridge call by scheme prefix to gallery pages, login, password verification
 * or a generic page router, then replies to the web page once the opened screen returns. Replies
 * come back by two paths. On H5Activity hosts, FansH5ActivityResult objects registered with the
 * container's activity-result manager build a JSON reply keyed by request code. On other hosts,
 * the static map holds the waiting bridge context until onH5ResultToNativeActivity is called with
 * that code. buildOpenUrlJsapiResult fills the error fields that both paths share. When login is
 * already open, a login-status listener sends the reply instead.
 */
package com.beldanex.fans.nebula.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.biz.gallery.GalleryUtils;
import com.beldanex.fans.biz.login.ILogin;
import com.beldanex.fans.biz.login.LoginStatusManager;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.nebula.JsapiException;
import com.beldanex.fans.nebula.JsapiPlugin;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenUrlHandler implements EventHandler {
    /**
     * Static and concurrent, so it is shared by every handler instance and thread. It maps a
     * request code to the bridge context waiting for that result. A second pending request with
     * the same code replaces the first. Only openLogin writes here, always with code 1001.
     */
    public static Map<Integer, H5BridgeContext> h5ResultToNativeActivityMap = new ConcurrentHashMap<>();

    public static void onH5ResultToNativeActivity(int resultCode, JSONObject openUrlResult) {
        // The entry is removed rather than read, so each waiting context is answered at most once;
        // a code with no entry is ignored.
        H5BridgeContext context = h5ResultToNativeActivityMap.remove(resultCode);
        if (context != null) {
            context.sendBridgeResult(openUrlResult);
        }
    }

    public static void openLogin(H5BridgeContext context) {

        // When the login status manager reports login as already open, no new login screen is
        // started; a listener waits for the login outcome instead.
        if(LoginStatusManager.getInstance().isLoginOpen()) {
            ILogin.ILoginListener iLoginListener = new ILogin.ILoginListener() {
                // The bridge context is held weakly, so the registered listener on its own does
                // not keep the context reachable.
                WeakReference<H5BridgeContext> h5Context = new WeakReference<>(context);

                @Override
                public void onLoginIn() {
                    if (h5Context != null) {
                        H5BridgeContext context = h5Context.get();
                        if (context != null) {
                            // The listener replies only while the page's activity is alive; for a
                            // destroyed or finishing activity it unregisters and returns without
                            // sending anything.
                            if (context.getActivity() != null && !context.getActivity().isDestroyed() && !context.getActivity().isFinishing()) {
                                JSONObject openUrlResult = new JSONObject();
                                buildOpenUrlJsapiResult(openUrlResult, Activity.RESULT_OK);
                                // User info is added on a best-effort basis: if a JsapiException
                                // occurs, the reply keeps only the OK code and the error fields.
                                try {
                                    User user = JsapiPlugin.getMemberService().getCurrentUserInfo();
                                    JsapiPlugin.addUser2Json(JsapiPlugin.getJsonData(openUrlResult), user);
                                } catch (JsapiException je) {
                                }
                                context.sendBridgeResult(openUrlResult);
                            } else {
                                LoginStatusManager.getInstance().removeListener(this);
                                return;
                            }
                        }
                    }
                    // Every callback path unregisters the listener, so it reacts to a single login
                    // outcome.
                    LoginStatusManager.getInstance().removeListener(this);
                }

                @Override
                public void onLoginCancel() {
                    LoginStatusManager.getInstance().removeListener(this);
                }

                @Override
                public void onLoginOut() {
                    LoginStatusManager.getInstance().removeListener(this);
                }

                @Override
                public void onTokenExpired() {
                    LoginStatusManager.getInstance().removeListener(this);
                }
            };
            LoginStatusManager.getInstance().registerListener(iLoginListener);
        } else {
            // Request code 1001 links the started login screen to the login case in onGetResult,
            // or to the map entry below.
            Intent intent = new Intent(context.getActivity(), LoginActivity.class);
            context.getActivity().startActivityForResult(intent, 1001);

            //如果是H5Activity，目前采用h5容器的onActivityResult机制
            if (context.getActivity() instanceof H5Activity) {
                FansH5ActivityResult fansH5ActivityResult = new FansH5ActivityResult(context);
                H5ActivityResultManager.getInstance().put(fansH5ActivityResult);
            } else {
                // On hosts that are not an H5Activity, the reply depends on
                // onH5ResultToNativeActivity later being called with 1001.
                h5ResultToNativeActivityMap.put(1001, context);
            }
        }
    }

    /**
     * @param result
     * @param activityResultCode RESULT_OK/RESULT_ERROR/RESULT_CANCELED
     */
    public static void buildOpenUrlJsapiResult(JSONObject result, int activityResultCode) {
        // Maps an activity result code to the bridge error fields. RESULT_OK (-1) and
        // RESULT_CANCELED (0) both give error 0 with message "OK", and store the raw code under
        // "code" in the data object. Any other code, for example 2, becomes error 2 with an empty
        // message and no "code" field.
        int error = activityResultCode;
        String errorMessage = "OK";
        if (activityResultCode == Activity.RESULT_OK) { //RESULT_OK
            error = 0;
            JsapiPlugin.getJsonData(result).put("code", Activity.RESULT_OK);
        } else if (activityResultCode == Activity.RESULT_CANCELED) {  //RESULT_CANCELED
            error = 0;
            JsapiPlugin.getJsonData(result).put("code", Activity.RESULT_CANCELED);
        } else { //RESULT_ERROR
            errorMessage = "";
        }

        result.put("error", error);
        result.put("errorMessage", errorMessage);
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        String url = event.getParam().getString("url");

        // A missing or empty url is answered as an invalid parameter before any routing.
        if (url == null || url.isEmpty()) {
            Helper.setInvalidParameterResult(context);
            return true;
        }

        try {
            // The select prefix is tested inside the gallery branch because it also starts with
            // the gallery prefix. Both gallery routes register a result listener whatever the host
            // type, then return early.
            if (url.startsWith("beldanex://page/gallery")) {
                if (url.startsWith("beldanex://page/gallery/select")) {
                    GalleryUtils.schemeToGallerySelect(event, context);
                } else {
                    PageRouteManager.openNativePage(context.getActivity(), Uri.parse(url));
                }

                //如果是H5Activity，目前采用h5容器的onActivityResult机制
                FansH5ActivityResult fansH5ActivityResult = new FansH5ActivityResult(context);
                H5ActivityResultManager.getInstance().put(fansH5ActivityResult);
                return true;
            } else if (url.startsWith("beldanex://page/login")) { //login
                openLogin(context);
                return true;
            } else if (url.startsWith("beldanex://page/verifypassword")) { //verifypassword
                PageRouteManager.verifyOperationPassword(Uri.parse(url), context);
                return true;
            } else {
                // Any other URL goes to the generic page router and then falls through to the
                // registration below.
                PageRouteManager.gotoPage(context.getActivity(), Uri.parse(url));
            }


        } catch (Exception e) {
            // After the unexpected-result reply, execution still continues to the host check
            // below.
            Helper.setUnexpectedResult(context);
        }

        if (context.getActivity() instanceof H5Activity) {
            FansH5ActivityResult fansH5ActivityResult = new FansH5ActivityResult(context);
            H5ActivityResultManager.getInstance().put(fansH5ActivityResult);
        }


        return true;
    }

    /**
     * A single-use listener bound to one bridge context, which turns an activity result into a
     * reply for that page.
     */
    public static class FansH5ActivityResult implements OnH5ActivityResult {
        private H5BridgeContext context;

        public FansH5ActivityResult(H5BridgeContext context) {
            this.context = context;
        }

        @Override
        public void onGetResult(int requestCode, int resultCode, Intent data) {
            // The listener removes itself first, so even a result that the default case ignores
            // uses it up.
            H5ActivityResultManager.getInstance().remove(this);

            JSONObject result = new JSONObject();
            buildOpenUrlJsapiResult(result, resultCode);

            // Each case adds request-specific fields on top of the base fields. Unknown request
            // codes return without replying, while 1003, 1004, 1007 and 1019 reply with the base
            // fields only.
            switch (requestCode) {
                case 1001: { // login
                    if (data != null) {
                        User user = (User) data.getSerializableExtra("userInfo");
                        JsapiPlugin.addUser2Json(JsapiPlugin.getJsonData(result), user);
                    }
                    break;
                }
                case 1002: { // service token
                    if (data != null) {
                        String token = data.getStringExtra("token");
                        JsapiPlugin.getJsonData(JsapiPlugin.getJsonData(result)).put("token", token);
                    }
                    break;
                }
                case 1018: {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            JSONObject json = JsapiPlugin.getJsonData(JsapiPlugin.getJsonData(result));
                            if (bundle.containsKey("gallery_key_introduction")) {
                                json.put("theme", bundle.getString("gallery_key_introduction"));
                            }
                            if (bundle.containsKey("gallery_key_introduction_detail")) {
                                json.put("introductionDetail", bundle.getString("gallery_key_introduction_detail"));
                            }
                        }
                    }
                    break;
                }
                case 1009: { // upload picture

                    // For the upload case: no data means no reply, and an error extra of 6 also
                    // suppresses the reply. Any other error value overrides the base error, and
                    // "data" is set to an object that holds only the url, when one is given.
                    if (data == null) {
                        return;
                    }
                    if (data.hasExtra("error")) {
                        int error = data.getIntExtra("error", 0);
                        if(6 == error) {  //discard callback
                            return;
                        }
                        result.put("error", error);
                    }
                    if (data.hasExtra("errorMessage")) {
                        result.put("errorMessage", data.getStringExtra("errorMessage"));
                    }

                    JSONObject image = new JSONObject();
                    if(data.hasExtra("intentUri")) {
                        image.put("url", data.getStringExtra("intentUri"));
                    }

                    result.put("data", image);

                    break;
                }

                case 1015: { // scheme gallery select
                    GalleryUtils.makeSchemeGallerySelectResult(result, data);
                    break;
                }

                case 1006:{
                    // Without data there is no reply. Otherwise the error and message come
                    // straight from the extras, with error defaulting to 0.
                    if(data == null){
                        return ;
                    }else{
                        result.put("error", data.getIntExtra("error", 0));
                        result.put("errorMessage", data.getStringExtra("errorMessage"));
                    }
                    break;
                }

                case 1017: {
                    if (data != null) {
                        String skinId = data.getExtras().getString("gallery_key_skin_id");
                        // maxItemCount defaults to 0 when the extra is absent.
                        int maxItem = data.getExtras().getInt("gallery_key_max_item", 0);
                        JSONObject json = JsapiPlugin.getJsonData(JsapiPlugin.getJsonData(result));
                        json.put("skinId", skinId);
                        json.put("maxItemCount", maxItem);
                    }
                    break;
                }

                case 1003:
                case 1004:
                case 1007:
                case 1019:
                    break;
                default:
                    return;
            }
            context.sendBridgeResult(result);
        }
    }
}
