/*
 * Shows a dialog whose body is an H5 web page, created asynchronously by the H5 service and placed
 * into the inherited containerView, which is cast to LinearLayout. The URL can be set before the
 * views exist, in which case initViews loads it, or afterwards, in which case setStringUrl loads
 * it directly. On destroy, the service's top H5 page is exited.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.service.H5Service;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;

public class FansWebViewDialog extends FansDialog {

    private Context mContext;

    private String stringUrl;

    @Override
    protected int getLayoutID() {
        return R.layout.webview_dialog;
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
        setStyle(STYLE_NO_TITLE, R.style.WebViewDialog);
    }

    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        // A null or empty URL opens nothing here.
        if (!StringUtils.isEmpty(stringUrl)) {
            openH5(stringUrl);
        }
    }

    public void setStringUrl(String stringUrl) {
        this.stringUrl = stringUrl;
        // Before the views exist, containerView is null and initViews opens the URL instead.
        if (containerView != null) {
            openH5(stringUrl);
        }
    }

    /**
     * Leaves the url parameter out of the bundle when it is empty, so the page is requested with
     * the appId alone. Does nothing if the H5 service cannot be found.
     */
    private void openH5(String h5Url) {
        H5Service service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        final H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("appId", "68687967");
        if (!StringUtils.isEmpty(h5Url)) {
            bundle.putString("url", h5Url);
        }
        h5Bundle.setParams(bundle);
        if (null != service) {

            service.createPageAsync(getActivity(), h5Bundle, new H5PageReadyListener() {

                @Override
                public void getH5Page(H5Page h5Page) {

                    // The page arrives later through this listener. If containerView is null by
                    // then, or the page has no content view, nothing is added.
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
        // Looks up whichever page the service reports as top at this moment and ends both its
        // session and the page.
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        if (null != h5Service) {
            H5Page h5Page = h5Service.getTopH5Page();
            if (null != h5Page) {
                h5Page.getSession().exitSession();
                h5Page.exitPage();
            }
        }
    }
}
