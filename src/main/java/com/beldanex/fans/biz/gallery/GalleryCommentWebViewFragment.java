/*
 * Shows a web comment page full-screen inside a fragment. On creation it stretches the host window
 * to fill the screen. Once the view is inflated, it reads the launching intent and appends every
 * extra except "url" as a query parameter onto the "url" extra. It then asks the H5 service to
 * build a page asynchronously, and when the page arrives its content view is added to the
 * fragment's root layout with a transparent background. exit() closes whichever H5 page the
 * service reports on top, ending its session first.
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

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.basic.util.AndroidBug5497Workaround;
import com.beldanex.fans.basic.util.StringUtils;

public class GalleryCommentWebViewFragment extends FansUTFragment {

    public static final String TAG = "GalleryHalfWebViewFragment";

    /**
     * Set only from the "url" extra. It stays null when that extra is absent, which makes the
     * built URL an empty string.
     */
    private String commentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getActivity().getWindow();
        Window windowWithPadding = window;
        View decorView = windowWithPadding.getDecorView();
        // Clearing the decor view's padding and setting width and height to MATCH_PARENT make the
        // window fill the screen before the web page is attached.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams param = windowWithPadding.getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowWithPadding.setAttributes(param);
        AndroidBug5497Workaround.assistActivity(getActivity());
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        Intent intent = getActivity().getIntent();
        // A missing intent or missing extras leave the fragment empty, because no page is
        // requested.
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("url")) {
            commentUrl = bundle.getString("url");
        }

        String url = makeLONGURL(commentUrl, bundle);
        openH5(url);
    }

    //将其它参数拼装到url之后，方便H5页获取
    private String makeLONGURL(String longUrl, Bundle bundle) {
        String url = "";
        if (longUrl != null) {
            Uri uri = Uri.parse(longUrl);
            if (uri != null && bundle != null) {
                Uri.Builder uriBuilder = uri.buildUpon();
                for (String key : bundle.keySet()) {
                    if ("url".equals(key)) {
                        continue;
                    }
                    // getString with a default turns null or non-string extras into empty values,
                    // so the key is still appended with no value.
                    uriBuilder.appendQueryParameter(key, bundle.getString(key, ""));
                }
                url = uriBuilder.toString();
            }
        }
        return url;
    }

    private void openH5(String url) {
        H5Service service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        H5Bundle bundle = new H5Bundle();
        Bundle params = new Bundle();
        params.putString("appId", "68687967");
        params.putInt("backgroundColor", 0);
        if (!StringUtils.isEmpty(url)) {
            params.putString("url", url);
        }
        bundle.setParams(params);
        FragmentActivity context = getActivity();
        // Without the service or an attached activity no page is created, and the params built
        // above are dropped.
        if (service == null) {
            return;
        }
        if (context == null) {
            return;
        }
        service.createPageAsync(context, bundle, new H5PageReadyListener() {
            @Override
            public void getH5Page(H5Page h5Page) {
                // The callback runs once the async build finishes. A null page, a null content
                // view or a missing fragment view means nothing is attached.
                if (h5Page == null) {
                    return;
                }

                View view = h5Page.getContentView();
                if (view != null) {
                    if (mContentView != null) {
                        // The layout's root view must be a RelativeLayout, or this cast throws.
                        RelativeLayout fragmentLayout = (RelativeLayout) mContentView;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        fragmentLayout.addView(view, params);
                        fragmentLayout.setBackgroundColor(0);
                    }
                }
            }
        });
    }

    /**
     * Acts on the service's current top page, not on a page held by this fragment. The session is
     * exited before the page itself.
     */
    public void exit() {
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        if (h5Service != null) {
            H5Page h5Page = h5Service.getTopH5Page();
            if (h5Page != null) {
                H5Session h5Session = h5Page.getSession();
                if (h5Session != null) {
                    h5Session.exitSession();
                }
                h5Page.exitPage();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.gallery_comment_webview_fragment;
    }
}
