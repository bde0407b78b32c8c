package com.alipay.xmedia.alipayadapter.securitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityManagerImplTest {

    /** S06-06: without the security SDK a signature is "" and a store key null; no account service gives no uid. */
    @Test
    public void answersUnavailableWithoutSecuritySdk() {
        SecurityManagerImpl auth = new SecurityManagerImpl();
        assertEquals("", auth.genSignature("key", "data"));
        assertNull(auth.getSecurityKey("appKey"));
        assertNull(auth.getAuthUid());
    }
}
