/*
 * Opens a web page from the H5 container in a window pinned to the right edge of the host
 * activity. When the view is inflated, it reads the "url" extra and resizes and anchors the
 * activity window. It opens the page only when that URL is non-empty, and it lets a touch outside
 * the window finish the activity. The page is created asynchronously, and its view is appended to
 * the root LinearLayout once ready. No page reference is kept, so exit() reaches the page through
 * the service's topmost page.
 */
package com.beldanex.fans.biz.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.alipay.mobile.nebulacore.util.NavigationBarUtil;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;

public class GalleryHalfWebViewFragment extends FansUTFragment {

    public static final String TAG = "GalleryHalfWebViewFragment";
    private String galleryUrl;

    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("url")) {
            galleryUrl = intent.getStringExtra("url");
        }

        Window window = getActivity().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window width is the value ScreenUtils.getScreenHeight returns, plus the navigation
        // bar height when a bar is present: for instance, 1080 and a 126-pixel bar give 1206. The
        // height fills the screen, and Gravity.RIGHT pins the window to the right edge.
        boolean shown = new NavigationBarUtil(getActivity()).hasNavigationBar();
        int navHeight = 0;
        if (shown){
            navHeight = new NavigationBarUtil(getActivity()).getNavigationBarHeight();
        }
        wlp.width = ScreenUtils.getScreenHeight(getActivity()) + navHeight;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.RIGHT;
        window.setAttributes(wlp);

        // With no URL, the window is still resized but no page is created.
        if (!StringUtils.isEmpty(galleryUrl)) {
            openH5(galleryUrl);
        }

        // With this set, a touch outside the window bounds finishes the host activity.
        getActivity().setFinishOnTouchOutside(true);
    }

    private void openH5(String url) {
        final H5Service h5Service =
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(
                        H5Service.class.getName());
        H5Bundle h5Bundle = new H5Bundle();
        Bundle params = new Bundle();
        params.putString("appId", "68687967");
        // 0x00000000 is a fully transparent ARGB background.
        params.putInt("backgroundColor", 0x00000000);
        if (!StringUtils.isEmpty(url)) {
            params.putString("url", url);
        }
        h5Bundle.setParams(params);

        FragmentActivity activity = getActivity();
        if (h5Service != null && activity != null) {
            h5Service.createPageAsync(activity, h5Bundle, new H5PageReadyListener() {
                @Override
                public void getH5Page(final H5Page h5Page) {
                    if (h5Page == null) {
                        return;
                    }

                    final View contentView = h5Page.getContentView();
                    if (contentView != null && mContentView != null) {
                        // The fragment's root layout must be a LinearLayout for this cast.
                        LinearLayout layout = (LinearLayout) mContentView;

                        // The page view gets the screen-height value as its width, without the
                        // navigation bar share that was added to the window. It falls back to
                        // MATCH_PARENT when that value is zero or negative.
                        int width = ScreenUtils.getScreenHeight(getActivity());
                        if (width <= 0) {
                            width = LinearLayout.LayoutParams.MATCH_PARENT;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                width, LinearLayout.LayoutParams.MATCH_PARENT);
                        layout.addView(contentView, params);
                    }
                }
            });
        }
    }

    /**
     * Ends the session of the service's top page, then exits that page; nothing happens without a
     * service or a top page.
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
    public int getLayoutResId() {
        return R.layout.gallery_half_webview_dialog;
    }
}
