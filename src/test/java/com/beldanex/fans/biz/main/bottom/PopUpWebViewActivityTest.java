/*
 * Starts PopUpWebViewActivity through its companion start method from a bare activity, builds the
 * started intent into the popup and searches its window for a WebView. The url that WebView last
 * loaded shows how the link's query was turned into the page address.
 */
package com.beldanex.fans.biz.main.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The UGC guide's jump opens PopUpWebViewActivity.start(activity, link); the link's query
 * becomes the popup's extras, and the popup asks the H5 container for the page with the other
 * extras (url and appId left out) appended to the url.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpWebViewActivityTest {

    /**
     * Depth-first search that returns the first WebView found under the view, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void linkQueryBecomesThePopupPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The link carries three query parameters: url, appId and from.
        PopUpWebViewActivity.Companion.start(home, "beldanex://popup?url=/www/ugc.html&appId=68687967&from=tab");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PopUpWebViewActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PopUpWebViewActivity> popup = Robolectric.buildActivity(PopUpWebViewActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = findWebView(popup.get().getWindow().getDecorView());
        assertTrue(page != null);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // Only "from=tab" follows the path, so appId and url are not appended, and from is the
        // first parameter after the "?".
        assertTrue(loaded, loaded != null && loaded.contains("/www/ugc.html?from=tab"));
    }
}
