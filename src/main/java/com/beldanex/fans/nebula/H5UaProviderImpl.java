/*
 * Appends a fixed app and platform suffix to the user agent the container passes in.
 */
package com.beldanex.fans.nebula;

import com.alipay.mobile.nebula.provider.H5UaProvider;

/**
 * 提供给Nebula框架的UA, 用来定制UA
 *
 */
public class H5UaProviderImpl implements H5UaProvider {
    @Override
    public String getUa(String ua) {
        return ua + " BeldaNex/Android AliApp(AP/10.2.70.00000024)";
    }
}
