package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TransparentWebViewFragmentTest {

    /** BA-21: the transparent page opens its url, with the screen's other extras as query, over a cleared background. */
    @Test
    public void opensPageWithExtrasAsQuery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)
                .putExtra("url", "https://m.example/space").putExtra("appId", "77700001").putExtra("from", "gallery");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        TransparentWebViewFragment fragment = new TransparentWebViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.h5Page);
        assertEquals("https://m.example/space?from=gallery", fragment.h5Page.getParams().getString("url"));
        assertTrue(((ViewGroup) fragment.getView()).getChildCount() > 0);
    }
}
