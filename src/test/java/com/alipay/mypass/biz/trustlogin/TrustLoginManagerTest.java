/*
 * Starts TrustLoginManager on the Robolectric application and checks that the token trust-login
 * manager's provider slot is still empty.
 */
package com.alipay.mypass.biz.trustlogin;

import static org.junit.Assert.assertNull;

import com.alipay.android.phone.inside.api.alipaytokentrustlogin.AlipayTokenTrustLoginProvideManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without the member SDK the trust-login start registers no token provider. */
@RunWith(RobolectricTestRunner.class)
public class TrustLoginManagerTest {
    @Test
    public void withoutTheMemberSdkNoTrustLoginProviderIsRegistered() throws Exception {
        new TrustLoginManager().init(RuntimeEnvironment.getApplication());
        // The pause lets work started by init run before the provider is read.
        Thread.sleep(300);
        assertNull(AlipayTokenTrustLoginProvideManager.getInstance().getProvider());
    }
}
