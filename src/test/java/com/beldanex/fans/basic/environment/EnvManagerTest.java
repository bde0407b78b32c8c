package com.beldanex.fans.basic.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.common.transport.http.GwCookieCacheHelper;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.foundation.storage.KvStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gateway switch the app's start sets up takes effect at cold start: with the stored
 * flag "true" the new gateway is used and the old gateway's session cookie moves to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvManagerTest {

    @Test
    public void coldStartSwitchesToTheNewGatewayWithTheOldCookies() {
        KvStorage.getInstance(Env.SP.NAME).put(Env.Body.KEY, "true");
        CookieManager.getInstance().setCookie(Env.DEFAULT_RPCGW, "sessionId=s1");

        AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.coldStartup);

        assertTrue(EnvManager.getInstance().isUseNewMpaas());
        assertFalse(EnvManager.getInstance().appNeedRestart());
        assertEquals("s1", GwCookieCacheHelper.cookieCacheMaps.get("sample.example").get("sessionId"));
    }

    /** Until a switch flag has been fetched, going to the background needs no restart. */
    @Test
    public void noRestartIsNeededBeforeAFlagIsFetched() {
        assertFalse(EnvManager.getInstance().appNeedRestart());
    }

    /** A finished page whose url is no valid URI is not the home page, and its notice is handled. */
    @Test
    public void aPageUrlWithASpaceIsNotTheHomePage() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("NEBULANOTIFY_page_finished").putExtra("url", "https://m.beldanex.com/search?q=red shoes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(KvStorage.getInstance(Env.SP.NAME).getString(Env.Cloud.LAST));
    }
}
