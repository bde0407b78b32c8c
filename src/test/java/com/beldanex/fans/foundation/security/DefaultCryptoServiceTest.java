/*
 * Checks DefaultCryptoService.encryptText against a config service that is swapped in with a
 * chosen public key under CONFIG_KEY_PUBLIC_KEY. A freshly generated RSA key pair covers the
 * working case: the Base64 cipher text must decrypt back to the plain text with the private key
 * under RSA/ECB/PKCS1Padding. A missing key must give FETCH_PUBLIC_KEY_FAIL with no cipher text. A
 * value the service cannot turn into a key must give CREATE_SEC_KEY_FAIL. After each test a plain
 * config service is put back.
 */
package com.beldanex.fans.foundation.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.framework.service.crypto.CryptoResult;
import com.beldanex.fans.framework.service.crypto.CryptoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** The operation password is encrypted with the public key that the online config names. */
@RunWith(RobolectricTestRunner.class)
public class DefaultCryptoServiceTest {
    /**
     * The callback lambda writes into these arrays. The asserts come straight after encryptText,
     * so the callback must have run before that call returns.
     */
    private final CryptoResult[] result = new CryptoResult[1];
    private final String[] cypher = new String[1];

    private static void setPublicKey(String value) {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService() {
                    @Override
                    public String getConfig(String key) {
                        return DefaultCryptoService.CONFIG_KEY_PUBLIC_KEY.equals(key) ? value : null;
                    }
                });
    }

    @After
    public void restoreConfig() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService());
    }

    private void encrypt(CryptoService service, String text) {
        service.encryptText(text, (r, s) -> {
            result[0] = r;
            cypher[0] = s;
        });
    }

    @Test
    public void encryptedTextDecryptsWithThePrivateKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the encoded key on a single line with no line breaks.
        setPublicKey(Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));

        encrypt(new DefaultCryptoService(), "135790");

        assertEquals(CryptoResult.SUCCESS, result[0]);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("135790", new String(cipher.doFinal(Base64.decode(cypher[0], Base64.DEFAULT)), StandardCharsets.UTF_8));
    }

    @Test
    public void missingOrBrokenKeyGivesItsOwnResult() {
        setPublicKey(null);
        encrypt(new DefaultCryptoService(), "135790");
        assertEquals(CryptoResult.FETCH_PUBLIC_KEY_FAIL, result[0]);
        assertNull(cypher[0]);

        setPublicKey("bm90IGEga2V5");
        encrypt(new DefaultCryptoService(), "135790");
        assertEquals(CryptoResult.CREATE_SEC_KEY_FAIL, result[0]);
    }
}
