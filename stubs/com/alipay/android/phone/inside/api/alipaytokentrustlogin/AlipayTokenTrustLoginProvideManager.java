// Stand-in for the Alipay inside SDK's holder of the host's trust-login provider.
package com.alipay.android.phone.inside.api.alipaytokentrustlogin;

public class AlipayTokenTrustLoginProvideManager {
    private static final AlipayTokenTrustLoginProvideManager INSTANCE = new AlipayTokenTrustLoginProvideManager();
    private volatile IAlipayTrustLoginProvider provider;

    public static AlipayTokenTrustLoginProvideManager getInstance() {
        return INSTANCE;
    }

    public void setProvider(IAlipayTrustLoginProvider provider) {
        this.provider = provider;
    }

    public IAlipayTrustLoginProvider getProvider() {
        return provider;
    }
}
