/*
 * Creates an H5 page, takes the download listener from its inner Android WebView, and feeds it a
 * download. The test then expects the application to have started a VIEW intent for that link,
 * which means the provider set at start handed the link to the browser.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.web.H5WebViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A download link of an H5 page reaches the app's download provider, set at start; a link of
 * ordinary length is handed to the system browser.
 */
@RunWith(RobolectricTestRunner.class)
public class FansUrlDownloadProviderTest {

    @Test
    public void ordinaryDownloadLinkOpensInBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/files.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        // The page is only created, not started; the download listener is read straight after
        // creation.
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);

        // The length argument is 10 bytes; the javadoc calls this an ordinary length, and that is
        // the case that goes to the browser.
        shadowOf(((H5WebViewImpl) page.getWebView()).getWebView()).getDownloadListener()
                .onDownloadStart("https://files.example/a.apk", "ua", null, "application/octet-stream", 10L);

        // The started activity is recorded on the application's shadow, not the activity's, so the
        // intent was launched from the application context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://files.example/a.apk", started.getDataString());
    }
}
