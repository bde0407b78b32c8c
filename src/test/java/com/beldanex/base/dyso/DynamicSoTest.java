/*
 * Registers a config service on the launcher's micro-application context that answers "false" for
 * the dyso_enable key, asks DynamicSo to refresh its enable status, then reads the "dyso" shared
 * preferences directly to check what was stored under that key.
 */
package com.beldanex.base.dyso;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote native-library switch is stored where the next start's init reads it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicSoTest {

    @Test
    public void switchFromConfigIsReadBackAtTheNextStart() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    // Every other key gets null, so only the switch under test has a value.
                    return "dyso_enable".equals(key) ? "false" : null;
                }
            });
        DynamicSo.INSTANCE.updateEnableStatus();

        // The default of true makes the check fail when nothing was written at all, not only when
        // true was written.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("dyso", Context.MODE_PRIVATE)
                .getBoolean("dyso_enable", true));
    }
}
