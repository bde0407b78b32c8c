/*
 * Builds the transparent web screen straight from an intent, not through the router, and inspects
 * the fragment it shows: first the url param of its H5 page, then its view after the looper idles.
 * It then pushes the activity onto ActivityStackManager and sends the page a backPackUtils call
 * with a single closeSelf action, expecting the activity to finish.
 */
package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.basic.ActivityStackManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uicontroller.gallery.TransparentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TransparentWebViewFragmentTest {

    /**
     * The transparent screen opens its url, with its other extras as query, over a cleared
     * background; its page's backPackUtils closeSelf closes it.
     */
    @Test
    public void opensPageWithExtrasAsQueryAndClosesOnCloseSelf() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransparentWebViewActivity.class)
                .putExtra("url", "https://m.example/space").putExtra("appId", "77700001").putExtra("from", "gallery");
        TransparentWebViewActivity activity = Robolectric.buildActivity(TransparentWebViewActivity.class, intent).setup().get();
        // Idles so the fragment's posted setup has run before its page and view are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TransparentWebViewFragment fragment = (TransparentWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Of the extras, only from joins the url, as from=gallery. The url itself and appId do not
        // appear in the query.
        assertEquals("https://m.example/space?from=gallery", fragment.h5Page.getParams().getString("url"));
        // At least one child in the fragment's root view shows its layout was filled.
        assertTrue(((ViewGroup) fragment.getView()).getChildCount() > 0);

        ActivityStackManager.getInstance().push(activity); // as the app's ForegroundMonitor does
        ((H5PageImpl) fragment.h5Page).dispatch("backPackUtils", new JSONObject().fluentPut("actions",
                new JSONArray().fluentAdd(new JSONObject().fluentPut("type", "closeSelf"))), null);
        // Idled so any work the call posted runs before isFinishing is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
