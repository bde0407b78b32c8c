/*
 * Writes editor config JSON into the config loader's shared preferences, then loads BitrateSetting
 * for a caller name. The caller's own entry is used when present, and otherwise the default entry
 * is used.
 */
package com.alipay.xmedia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alipay.xmedia.base.config.BitrateSetting;
import com.alipay.xmedia.base.constans.Resolution;
import com.alipay.xmedia.common.basicmodule.configloader.loader.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The editor's remote config, read through the config loader and parsed per caller.
@RunWith(RobolectricTestRunner.class)
public class EditorConfigTest {

    /**
     * Stores the value under the given key in ConfigLoader.PREFS_NAME; commit writes
     * synchronously, so a load right after sees it.
     */
    private static void storeConfig(String key, String json) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(ConfigLoader.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, json).commit();
    }

    @Test
    public void bitrateSettingPicksCallerEntryElseDefault() {
        storeConfig("APMULTIMEDIA_MEDIAEDIT_BITRATE_SETTING",
                "{\"default\":{\"coeff\":1.5},\"ar\":{\"bitrates\":[500000,900000]}}");

        BitrateSetting ar = BitrateSetting.load("ar");
        // Fields the entry leaves out keep their initial values.
        assertEquals(2.0f, ar.mCoeff, 0f);
        // The ar entry's bitrates list supplies 900000 here, while a second argument of 1 yields
        // 8000000, a value the entry does not contain.
        assertEquals(900000, ar.getBitrate(Resolution.V1080P, 0));
        assertEquals(8000000, ar.getBitrate(Resolution.V1080P, 1));

        assertEquals(1.5f, BitrateSetting.load("other").mCoeff, 0f);
    }

    @Test
    public void missingConfigGivesDefaults() {
        // No JSON is stored in this test, so the bitrates come from the built-in defaults.
        BitrateSetting setting = BitrateSetting.load("ar");
        assertEquals(2000000, setting.getBitrate(Resolution.V540P, 0));
        assertEquals(1000000, setting.getBitrate(Resolution.NONE, 0));
    }
}
