/*
 * Checks that an H5 screen opened through the container gets the app's chrome, background and
 * loading view, and that HTTP and network failures are replaced by local pages. The first test
 * sets the providers itself; the other two rely on what the application registers at start,
 * reading the result from the activity's intent, view tree and the WebView shadow. Failures are
 * driven by calling the container's WebViewClient directly with hand-made requests and errors,
 * then reading the last data the WebView loaded.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.mobile.nebula.provider.H5HttpErrorRouterProvider;
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.mpaas.nebula.adapter.api.MPNebula;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.biz.IFans;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/**
 * The app's H5 look and error pages, set as FansApplication.initFansNebula sets them: a page opens
 * with the app's title bar, an HTTP 404 shows the local not-found page, and a lost connection the
 * network error page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5LookAndErrorPagesTest {

    @Test
    public void pageShowsAppTitleBarAndLocalErrorPages() {
        // The error-page provider, the HTTP-error router and the custom view provider must all be
        // in place before the activity is built, since the page reads them while it is set up.
        H5Utils.setProvider(MPH5ErrorPageView.class.getName(), new MPH5ErrorPageViewImpl());
        H5Utils.setProvider(H5HttpErrorRouterProvider.class.getName(), new H5HttpErrorRouterProviderImpl());
        MPNebula.setCustomViewProvider(new FansH5ViewProviderImpl());

        String url = "https://app.example/www/missing.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", url);
        // setup() runs the activity through create, start and resume, so the page and its title
        // bar exist when this returns.
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        WebView webView = (WebView) activity.getH5Page().getContentView();
        // The title bar is found by text anywhere under the decor view, so its exact place in the
        // layout does not matter.
        assertTrue(findText(activity.getWindow().getDecorView(), "\u2039"));

        // The shadow hands back the client the container installed, so calls on it run the
        // container's own error handling.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // request() marks the request as main-frame, so the 404 is treated as a failed page rather
        // than a failed sub-resource.
        client.onReceivedHttpError(webView, request(url),
            new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        // The local page is loaded as data with a base URL, so the last such load holds its
        // markup.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("页面不存在"));

        // A host-lookup error paired with a disconnected description is how a lost connection is
        // faked here.
        client.onReceivedError(webView, request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("网络不给力"));
    }

    /**
     * Walks the tree depth-first and stops at the first match; contentEquals compares the
     * characters, so styled text with the same content also matches.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A main-frame GET with no headers and no gesture or redirect, enough for the client's error
     * callbacks.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** An H5 page screen gets the app's look from the activity manager FansApplication registers: its dark background, unless the caller set one. */
    @Test
    public void pageScreenGetsTheAppBackground() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", "https://app.example/www/a.html");
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // getIntExtra falls back to 0 when the extra is missing, so this fails unless the app's
        // default color was written into the intent.
        assertEquals(IFans.APP_DEFAULT_COLOR, activity.getIntent().getIntExtra("backgroundColor", 0));
        assertEquals("NO", activity.getIntent().getStringExtra("es"));
        // The same intent is reused with a caller-set string value, which must come through
        // unchanged rather than being replaced by the default.
        intent.putExtra("backgroundColor", "#FFFFFF");
        assertEquals("#FFFFFF", Robolectric.buildActivity(H5Activity.class, intent).setup().get().getIntent().getStringExtra("backgroundColor"));
    }

    /** A page the launcher's link opens shows the app's loading view (FansApplication sets FansH5Loading) while it loads, not after. */
    @Test
    public void pageShowsTheAppLoadingViewUntilItFinishes() {
        String url = "https://m.beldanex.com/c";
        H5Utils.setContext(RuntimeEnvironment.getApplication()); // the container's context outlives earlier tests
        // The target URL is encoded so its own slashes and colon stay inside the url parameter of
        // the link.
        H5Activity activity = LauncherLink.open("beldanex://web?url=" + Uri.encode(url), H5Activity.class);
        WebView webView = (WebView) activity.getH5Page().getContentView();
        // isShown is true only if the view and every ancestor are visible and attached, so the
        // loading view must really be on screen.
        assertTrue(findLoading(activity.getWindow().getDecorView()).isShown());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // A null result means the loading view was taken out of the tree, not just hidden.
        assertNull(findLoading(activity.getWindow().getDecorView()));
    }

    /**
     * Matches views whose class is declared inside FansH5Loading, found through getEnclosingClass;
     * the search stops at the first hit in depth-first order.
     */
    private static View findLoading(View view) {
        if (view.getClass().getEnclosingClass() == FansH5Loading.class) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a leaf view runs no iterations and
        // the method falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findLoading(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
