package com.beldanex.fans.foundation.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aspect.AspectLogger;

/**
 * Once the online AOP config is there, the start of the aspect bootstrap initialises the
 * aspect runtime for the app, logging through the app's logger.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAspectInitManagerTest {

    @Test
    public void configStartsTheAspectRuntime() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    return "aspect_aop_config_json_android".equals(key) ? "{\"enable\":1}" : null;
                }
            });

        MobileAspectInitManager.startInit();

        assertEquals("jingtan", AntMobileAspectRuntime.getGlobalAppName());
        assertTrue(AntMobileAspectRuntime.getMALogger() instanceof AspectLogger);
    }
}
