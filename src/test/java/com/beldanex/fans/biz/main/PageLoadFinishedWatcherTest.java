/*
 * Feeds page-finished broadcasts to the PageLoadFinishedWatcher singleton and reads its per-tab
 * loaded values. The flags are set to false and the receiver is registered before any broadcast is
 * sent. @After unregisters the receiver so that the singleton's registration does not carry over
 * into later tests.
 */
package com.beldanex.fans.biz.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldanex.fans.basic.util.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tab counts as loaded when its page posts NEBULANOTIFY_page_finished with its url. */
@RunWith(RobolectricTestRunner.class)
public class PageLoadFinishedWatcherTest {

    private static void pageFinished(String url) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("NEBULANOTIFY_page_finished").putExtra("url", url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unregister() {
        PageLoadFinishedWatcher.INSTANCE.unregisterReceiver();
    }

    @Test
    public void marksTheTabWhosePageFinished() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().setValue(false);
        PageLoadFinishedWatcher.INSTANCE.getDiscoverLoaded().setValue(false);
        PageLoadFinishedWatcher.INSTANCE.registerReceiver();

        // A page that belongs to no tab changes neither flag.
        pageFinished("https://68687967.h5app.example/www/other.html");
        assertFalse(PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().getValue());
        assertFalse(PageLoadFinishedWatcher.INSTANCE.getDiscoverLoaded().getValue());

        // The query string after discover.html still marks the discover tab; home stays false, so
        // the all-tabs value stays false too.
        pageFinished("https://68687967.h5app.example/www/discover.html?activeTab=favorite");
        assertTrue(PageLoadFinishedWatcher.INSTANCE.getDiscoverLoaded().getValue());
        assertFalse(PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().getValue());
        assertFalse(PageLoadFinishedWatcher.INSTANCE.getAllTabLoaded().getValue());
    }
}
