/*
 * Sets the device maker, registers Launcher under the launcher settings authority, and calls the
 * app's initPush by reflection. Launcher records the extras of the badge call so the assertions
 * can read them.
 */
package com.alipay.pushsdk.badge;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The app's push start clears its badge: a Huawei launcher is told the home screen's count is 0. */
@RunWith(RobolectricTestRunner.class)
public class BadgeOperatorTest {

    @Test
    public void pushStartClearsTheHomeScreenBadgeOnHuaweiLaunchers() {
        // The maker is set before initPush so the push start sees it.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");

        ReflectionHelpers.callInstanceMethod(BaseUtil.getQuinoxlessApplicationLike(), "initPush");

        // The -1 default would show that no badgenumber was sent, while 0 means the count was
        // cleared.
        assertEquals(0, Launcher.seen.getInt("badgenumber", -1));
        // The class extra names the activity whose badge changes, here the home screen.
        assertEquals(HomeActivity.class.getName(), Launcher.seen.getString("class"));
    }

    /**
     * Fake launcher provider: only a call with method change_badge does anything, storing its
     * extras, and every other operation returns an empty result.
     */
    public static class Launcher extends ContentProvider {
        /**
         * It is static so the test can read what the provider instance created by Robolectric saw,
         * and volatile so a write from another thread is visible.
         */
        static volatile Bundle seen;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                seen = extras;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
