/*
 * Checks that the long-press plugin attaches only to pages of the app's own H5 host. startPage
 * creates a page through the H5 service, calls onPageStarted itself because the plugin acts at
 * page start, and returns the WebView's view. One test reads the long-click listener off that
 * view; the other checks that no listener is set for a foreign host.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The long-press plugin that the app registers at start takes long presses on pages of the
 * app's own H5 host once they start, and leaves pages of other hosts alone.
 */
@RunWith(RobolectricTestRunner.class)
public class FansH5LongClickPluginTest {

    /**
     * Each call builds a fresh activity and page, so the two tests share no page state.
     */
    private static View startPage(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", url);
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        // Without this explicit call the page never starts, and no listener would be set for
        // either host.
        page.onPageStarted(url);
        return page.getWebView().getView();
    }

    @Test
    public void ownHostPagesTakeLongPresses() {
        View web = startPage("https://h5.example/www/gallery.html");
        View.OnLongClickListener listener = shadowOf(web).getOnLongClickListener();
        assertNotNull(listener);
        // Returning true means the plugin consumes the long press, so the default behaviour does
        // not run.
        assertTrue(listener.onLongClick(web));
    }

    @Test
    public void otherHostsKeepTheDefault() {
        assertNull(shadowOf(startPage("https://other.example/page.html")).getOnLongClickListener());
    }
}
