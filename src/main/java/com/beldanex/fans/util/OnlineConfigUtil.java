/*
 * Reads string parameters from the mPaaS configuration service, falling back to a default. It also
 * checks whether a value appears in a comma-separated list parameter that may hold wildcard host
 * entries. Both methods treat an unavailable configuration service like an absent key.
 */
package com.beldanex.fans.util;

import com.alipay.mobile.base.config.ConfigService;
import com.beldanex.fans.basic.util.StringUtils;
import com.mpaas.configservice.adapter.api.MPConfigService;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class OnlineConfigUtil {

    // Key为本地自研在线参数KEY，确保与在线参数名称一致
    public static final String ONLINE_CONFIG_SP_KEY = "online_config";
    public static final String HOME_TAB_DISCOVERY_DISABLED = "home_tab_discovery_disabled";

    /**
     * Key为自研在线参数KEY，value为自研在线参数默认VALUE
     */
    public static String getValue(String key, String defaultValue) {
        ConfigService configService = MPConfigService.getConfigService();
        if (null == configService) {
            return defaultValue;
        }
        String value = configService.getConfig(key);
        // Only a missing key (null) yields the default; an empty configured string is returned as
        // is.
        return value != null ? value : defaultValue;
    }

    /**
     * Key为自研在线参数KEY，contain为uri
     */
    public static boolean listContains(String key, String contain) {

        ConfigService configService = MPConfigService.getConfigService();
        if (null == configService) {
            return false;
        }
        String value = configService.getConfig(key);

        if (StringUtils.isEmpty(value) || StringUtils.isSpace(value)) {
            return false;
        }

        // Entries are compared exactly as split, with no trimming, so "a, b" holds " b" with a
        // leading space.
        List<String> list = Arrays.asList(value.split(","));
        if (list == null || list.size() == 0) {
            return false;
        } else {
            if (list.contains(contain)) {
                return true;
            } else {
                for (String s : list) {
                    //包含*的情况
                    if (s.startsWith("*")) {
                        String[] split = s.split("\\.");
                        if (split.length >= 3) {
                            // For an entry *.example.com the parts are *, example and com, which
                            // gives (\d|\w*?\.)example\.com. m.example.com matches, but
                            // a.b.example.com does not, since \w excludes dots. A bare example.com
                            // does not match either.
                            String pattern = "(\\d|\\w*?\\.)" + split[split.length - 2] + "\\." + split[split.length - 1];
                            if (Pattern.matches(pattern, contain)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
