/*
 * Shows a web page from the H5 container inside the host activity, stretched to fill the window,
 * and relays keyboard and resume events to it. When the view is inflated, the activity's intent
 * extras become the page URL: the "url" extra is the base, and every other extra is appended as a
 * query parameter. openH5 asks the H5Service to build the page asynchronously. It then attaches
 * the page's view to the root layout and hooks a keyboard listener that reports height changes to
 * the web side. The page kept in h5Page is sent a "resume" event on resume and closed when the
 * view is destroyed. exit() instead closes whatever page the service reports as topmost.
 */
package com.beldanex.fans.biz.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.basic.util.StringUtils;

public class GalleryDrawerWebViewFragment extends FansUTFragment {

    public static final String TAG = "GalleryHalfWebViewFragment";
    /**
     * Set only in the async page-ready callback and cleared in onDestroyView, so null means no
     * page is live; onResume and onDestroyView check it before use.
     */
    private H5Page h5Page;
    private String commentUrl;
    private KeyboardVisibilityListener keyboardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists: removing the decor padding and setting MATCH_PARENT on both
        // axes makes the host window span the whole screen, whatever size its theme gives it.
        Window window = getActivity().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        // Without an intent or extras, no page is opened and the fragment stays empty.
        Intent intent = getActivity().getIntent();
        if (intent == null){
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("url")) {
            commentUrl = bundle.getString("url");
        }
        // commentUrl stays null when there is no "url" extra; makeLONGURL then yields an empty
        // string, and openH5 leaves the URL out of the page params.
        String finalUrl = makeLONGURL(commentUrl, bundle);
        openH5(finalUrl);
    }

    /**
     * Rebuilds url with every extra except "url" added as a query parameter, in the bundle's key
     * order. Bundle.getString falls back to "" for values that are not strings, so those keys are
     * added with empty values. Example: url "/c?a=1" with extras url and id="9" gives
     * "/c?a=1&id=9". A null url gives "".
     */
    private String makeLONGURL(String url, Bundle params) {
        String finalUrl = "";
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && params != null) {
                Uri.Builder builder = uri.buildUpon();
                for (String key : params.keySet()) {
                    if ("url".equals(key)) {
                        continue;
                    }
                    String value = params.getString(key, "");
                    builder.appendQueryParameter(key, value);
                }
                finalUrl = builder.toString();
            }
        }
        return finalUrl;
    }

    private void openH5(String url) {
        final H5Service h5Service =
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                        H5Service.class.getName());
        H5Bundle h5Bundle = new H5Bundle();
        Bundle params = new Bundle();
        params.putString("appId", "68687967");
        // 0x00000000 is a fully transparent ARGB colour.
        params.putInt("backgroundColor", 0x00000000);
        if (!StringUtils.isEmpty(url)) {
            params.putString("url", url);
        }
        h5Bundle.setParams(params);

        // The activity captured here is used both to create the page and, in the callback, to bind
        // the keyboard listener. Without a service or an activity, nothing is created and no
        // callback runs.
        FragmentActivity activity = getActivity();
        if (h5Service != null && activity != null) {
            h5Service.createPageAsync(activity, h5Bundle, new H5PageReadyListener() {
                @Override
                public void getH5Page(final H5Page h5Page) {
                    // A null page ends the callback early: h5Page keeps its previous value and no
                    // keyboard listener is set.
                    if (h5Page == null) {
                        return;
                    }

                    GalleryDrawerWebViewFragment.this.h5Page = h5Page;
                    final View contentView = h5Page.getContentView();
                    if (contentView != null && mContentView != null) {
                        // The fragment's root layout must be a RelativeLayout for this cast; the
                        // page view is added to fill it, and the root is made transparent to match
                        // the page background.
                        RelativeLayout layout = (RelativeLayout) mContentView;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layout.addView(contentView, params);
                        layout.setBackgroundColor(0x00000000);
                    }

                    KeyboardVisibilityListener.KeyboardListener listener = new KeyboardVisibilityListener.KeyboardListener() {
                        @Override
                        public void onKeyboardVisible(boolean visible, int keyboardHeight) {
                            JSONObject data = new JSONObject();
                            // The keyboard height arrives in pixels and is converted to dp before
                            // sending, so the web side gets density-independent units; both events
                            // carry the same "height" key.
                            data.put("height", DensityUtils.px2dp(keyboardHeight));
                            if (visible) {
                                h5Page.getBridge().sendDataWarpToWeb("keyboardBecomeVisible",data,null);
                            } else {
                                h5Page.getBridge().sendDataWarpToWeb("keyboardBecomeInvisible",data,null);
                            }
                        }
                    };
                    // The listener is bound to the activity captured before the async call, not to
                    // getActivity() at callback time. One is created per fragment and reused by
                    // later pages.
                    if (keyboardListener == null) {
                        keyboardListener = new KeyboardVisibilityListener(activity);
                    }
                    keyboardListener.setListener(listener);
                }
            });
        }

    }

    /**
     * Closes the service's current top page rather than the stored h5Page, ending its session
     * before the page itself. It does nothing when the service or a top page is absent.
     */
    public void exit() {
        H5Service h5Service =
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                        H5Service.class.getName());
        if (h5Service != null) {
            H5Page h5Page = h5Service.getTopH5Page();
            if (h5Page != null) {
                H5Session session = h5Page.getSession();
                if (session != null){
                    session.exitSession();
                }
                h5Page.exitPage();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The page is exited before super tears the view down, and the field is cleared so a later
        // onResume sends nothing to a closed page.
        if (h5Page != null) {
            h5Page.exitPage();
            h5Page = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (h5Page != null) {
            // Notifies the web page each time the fragment resumes; before the page is ready,
            // h5Page is null and the event is skipped.
            h5Page.getBridge().sendDataWarpToWeb("resume", null, null);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_comment_webview_fragment;
    }
}
