/*
 * Shows a transparent H5 page that fills the hosting activity's window, configured only by that
 * activity's launch intent extras. onCreate stretches the window and may hide the system bars.
 * onViewCreated then calls readIntentParams, which applies the orientation, folds the other extras
 * into the page URL and passes it to openH5Page. The page is created asynchronously. Once it is
 * ready it is stored in h5Page, attached to mContentView and wired to keyboard events, and later
 * onResume calls reach the web side through its bridge.
 */
package com.beldanex.fans.biz.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;
import com.beldanex.fans.util.UtilExtKt;

import java.util.Set;

/**
 *
 * 透明webView
 */



public class TransparentWebViewFragment extends FansUTFragment {
    /**
     * Taken from the "url" extra; when it stays null the page is requested without a url
     * parameter.
     */
    public String url;

    /**
     * Read from "appId", falling back to "appid"; when both are empty openH5Page substitutes a
     * fixed default.
     */
    public String appId;

    /**
     * Only the exact values "landscape" and "portrait" have any effect in applyOrientation.
     */
    public String orientation;

    /**
     * Null until the asynchronous page creation delivers a page; onResume checks it before talking
     * to the web side.
     */
    public H5Page h5Page;

    private KeyboardVisibilityListener keyboardListener;

    @Override
    public int getLayoutId() {
        return R.layout.gallery_comment_webview_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The page is requested only once the view exists, because the ready callback attaches the
        // page view to mContentView and skips that step when mContentView is null.
        readIntentParams();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero padding and MATCH_PARENT width and height make the window fill the screen, so the
        // transparent page covers it edge to edge.
        Window w = getActivity().getWindow();
        w.getDecorView().setPadding( 0, 0, 0, 0);
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(params);
        // Immersive mode defaults to the current screen orientation, but an "orientation" extra
        // overrides it: "landscape" turns it on, and any other value, including null, turns it off
        // even on a landscape screen.
        boolean hasFullScreen = ScreenUtils.isLandscape(requireActivity());
        Intent config = getActivity().getIntent();
        if(config != null
                && config.getExtras() != null
                && config.getExtras().containsKey("orientation")) {
            hasFullScreen = "landscape".equals(config.getExtras().getString("orientation"));
        }
        if(hasFullScreen) {
            enterImmersiveMode();
        }
    }

    @Override
    public void onDestroyView() {
        if (h5Page != null) {
            h5Page.exitPage();
            h5Page = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(h5Page != null && h5Page.getBridge() != null){
            // Tells the web page that the fragment resumed; before the page is ready, nothing is
            // sent.
            h5Page.getBridge().sendDataWarpToWeb("resume", null, null);
        }
    }

    public final void readIntentParams(){
        Intent intent = getActivity().getIntent();
        // Without an intent or extras the method returns before openH5Page, so no page is created.
        if(intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            return;
        }

        if (bundle.containsKey("appId")) {
            appId = bundle.getString("appId");
        }

        // The lowercase key is consulted only when "appId" was missing or empty.
        if (TextUtils.isEmpty(appId) && bundle.containsKey("appid")) {
            appId = bundle.getString("appid");
        }

        if (bundle.containsKey("url")) {
            url = bundle.getString("url");
        }

        if (bundle.containsKey("orientation")) {
            orientation = bundle.getString("orientation");
        }

        // Every extra reaches the page, not only the url: buildUrlWithParams turns the rest into
        // query parameters.
        applyOrientation(orientation);
        String finalUrl = buildUrlWithParams(url, bundle);
        openH5Page(finalUrl);
    }

    public final String buildUrlWithParams(String url, Bundle params){
        // Stays empty when url is null, and openH5Page then leaves the url parameter out.
        String ret = "";
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && params !=null){
                Uri.Builder builder = uri.buildUpon();
                Set<String> keys = params.keySet();
                for(String key : keys) {
                    if (!"url".equalsIgnoreCase(key) && !"appId".equalsIgnoreCase(key)){
                        builder.appendQueryParameter(key, params.getString(key, ""));
                    }
                }
                ret = builder.toString();
            }
        }
        return ret;
    }

    public final void openH5Page(String url){
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        H5Bundle h5Bundle = new H5Bundle();
        Bundle params = new Bundle();
        // A fixed default appId is used when none was supplied.
        params.putString("appId", StringUtils.isEmpty(appId) ? "68687967" : appId );
        // Colour 0 is fully transparent, matching the cleared root background set when the page
        // view is attached.
        params.putInt("backgroundColor", 0);
        if(!StringUtils.isEmpty(url)) {
            params.putString("url", url);
        }
        h5Bundle.setParams(params);

        FragmentActivity activity = getActivity();
        // Without the service or an attached activity, the page is never created and h5Page stays
        // null.
        if (h5Service != null && activity != null) {
            h5Service.createPageAsync(activity, h5Bundle, new H5PageReadyListener() {
                @Override
                public void getH5Page(H5Page page) {

                    if (page == null) {
                        return;
                    }

                    // Stored so that onResume can reach this page's bridge.
                    h5Page = page;
                    View pageView = page.getContentView();
                    // mContentView is cast to RelativeLayout. The page view fills it, and its
                    // background is cleared so whatever lies behind shows through.
                    if (pageView != null && mContentView != null) {
                        ((RelativeLayout) mContentView
                        ).addView(pageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT)
                        );
                        ((RelativeLayout) mContentView).setBackgroundColor(0);
                    }

                    KeyboardVisibilityListener.KeyboardListener mKeyboardListener = new KeyboardVisibilityListener.KeyboardListener() {
                        @Override
                        public void onKeyboardVisible(boolean visible, int keyboardHeightPx) {
                            JSONObject params = new JSONObject();
                            // The listener reports the keyboard height in pixels; it is sent to
                            // the web side in dp.
                            params.put("height", DensityUtils.px2dp(keyboardHeightPx));
                            // The bridge is checked on every event; without one, the event is only
                            // logged and not delivered.
                            H5Page current = h5Page;
                            if (current == null || current.getBridge() == null) {
                                UtilExtKt.logDebug("GalleryHalfWebViewFragment", "h5Page.getBridge() is null");
                                return;
                            }
                            if (visible) {
                                current.getBridge().sendDataWarpToWeb("keyboardBecomeVisible", params, null);
                            } else {
                                current.getBridge().sendDataWarpToWeb("keyboardBecomeInvisible", params, null);
                            }

                        }
                    };

                    // One listener is created on the activity per fragment and reused by later pages.
                    if (keyboardListener == null) {
                        keyboardListener = new KeyboardVisibilityListener(activity);
                    }
                    keyboardListener.setListener(mKeyboardListener);
                }
            });
        }

    }

    /**
     * 无边全屏
     */
    public final void enterImmersiveMode() {
        View decorView = getActivity().getWindow().getDecorView();
        int immersiveOptions;
        // FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars, the LAYOUT flags lay
        // content out as if they were hidden, and IMMERSIVE_STICKY lets a swipe show them briefly
        // before they hide again.
        immersiveOptions =
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(immersiveOptions);
    }

    public final void applyOrientation(String orientation) {
        Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }
        // Null or any other value leaves the activity's requested orientation untouched.
        if (android.text.TextUtils.equals("landscape", orientation)) {
            currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (android.text.TextUtils.equals("portrait", orientation)) {
            currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
