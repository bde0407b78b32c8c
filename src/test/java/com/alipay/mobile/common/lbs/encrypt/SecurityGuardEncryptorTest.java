package com.alipay.mobile.common.lbs.encrypt;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without the security component's key store, location data is never handed out in the clear. */
@RunWith(RobolectricTestRunner.class)
public class SecurityGuardEncryptorTest {

    @Test
    public void noSecurityComponentGivesNoCipherText() {
        assertNull(SecurityGuardEncryptor.encrypt(RuntimeEnvironment.getApplication(), "30.1,120.2"));
        assertNull(SecurityGuardEncryptor.decrypt(RuntimeEnvironment.getApplication(), "abc"));
    }
}
