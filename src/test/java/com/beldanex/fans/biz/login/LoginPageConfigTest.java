package com.beldanex.fans.biz.login;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home start task loads the login page's remote config; its title is kept for the login
 * page, a missing description falls back to the built-in one, and without a background image there
 * is no image path.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageConfigTest {

    @Test
    public void remoteTitleIsKeptAndMissingPartsFallBack() {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        ConfigService original = context.findServiceByInterface(ConfigService.class.getName());
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String key) {
                return "login_config_info".equals(key) ? "{\"title\":\"限时登录礼\"}" : null;
            }
        });
        try {
            LoginUtils.loadLoginConfig();
        } finally {
            context.registerService(ConfigService.class.getName(), original);
        }
        assertEquals("限时登录礼\n发现有趣", LoginUtils.getConfigText());
        assertEquals("", LoginUtils.getConfigImagePath());
    }
}
