/*
 * Shows an H5 page in a full-height dialog anchored to the right edge, whose width is taken from
 * ScreenUtils.getScreenHeight. The URL is loaded by initViews if it was set beforehand, or by
 * setGalleryUrl if the activity and containerView already exist. The page is created
 * asynchronously by the H5 service and added to containerView, which is cast to LinearLayout. On
 * destroy, the web view of the service's top H5 page is destroyed.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APWebView;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.fans.basic.util.StringUtils;

public class HalfWebViewDialog extends FansDialog {

    private Context mContext;

    private String galleryUrl;
    @Override
    protected int getLayoutID() {
        return R.layout.gallery_half_webview_dialog;
    }

    @Override
    protected void bindUTData() {

    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HalfWebViewDialog);
    }

    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        // getDialog() is used without a null check, so this assumes the dialog has already been
        // created.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = (int) (ScreenUtils.getScreenHeight(getActivity()));
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置显示位置
        wlp.gravity = Gravity.RIGHT;
        window.setAttributes(wlp);


        // Loads here only if a URL was set earlier; setGalleryUrl loads a URL set after the views
        // exist.
        if(!StringUtils.isEmpty(galleryUrl)) {
            openH5(galleryUrl);
        }

    }

    public void setGalleryUrl(String galleryUrl) {
        this.galleryUrl = galleryUrl;
        // Each call made after the views exist adds another page view to containerView, since
        // openH5 never removes earlier ones.
        if (getActivity() != null && containerView != null) {
            openH5(galleryUrl);
        }
    }

    /**
     * The url key is added only when non-empty. From initViews the URL is always non-empty, but
     * setGalleryUrl may pass an empty value, and the page is then requested with the appId alone.
     */
    private void openH5(String h5Url) {
        H5Service service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                findServiceByInterface(H5Service.class.getName());
        final H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("appId", "68687967");
        if(!StringUtils.isEmpty(h5Url)) {
            bundle.putString("url", h5Url);
        }
        h5Bundle.setParams(bundle);
        if (null != service) {

            service.createPageAsync(getActivity(), h5Bundle, new H5PageReadyListener() {

                @Override
                public void getH5Page(H5Page h5Page) {

                    // The page arrives later. A null page, a null content view or a missing
                    // container leaves the dialog unchanged.
                    if (null == h5Page) {
                        return;
                    }
                    View view = h5Page.getContentView();
                    if (view != null && containerView != null) {
                        ((LinearLayout) containerView).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys only the web view of the page the service reports as top; the page and its
        // session are not exited here.
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        if (null != h5Service) {
            H5Page h5Page = h5Service.getTopH5Page();
            if(null != h5Page) {
                APWebView webView = h5Page.getWebView();
                if(null != webView) {
                    webView.destroy();
                }
            }
        }
    }
}
