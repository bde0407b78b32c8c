package com.beldanex.fans.foundation.security;

import android.text.TextUtils;
import android.util.Base64;

import com.beldanex.fans.framework.service.crypto.CryptoException;
import com.beldanex.fans.framework.service.crypto.CryptoResult;
import com.beldanex.fans.framework.service.crypto.CryptoService;
import com.beldanex.fans.framework.service.crypto.EncryptTextCallback;
import com.beldanex.fans.nebula.H5RsaProviderImpl;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts secrets (passwords, operation codes) for the server with the app's RSA public key, and
 * gives the cypher text in Base64. Each step has its own failure code.
 */
public class DefaultCryptoService implements CryptoService {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    @Override
    public String encryptText(String input) throws CryptoException {
        String publicKeyText = new H5RsaProviderImpl().getPublicRsa();
        if (TextUtils.isEmpty(publicKeyText)) {
            throw new CryptoException(CryptoResult.FETCH_PUBLIC_KEY_FAIL);
        }
        PublicKey publicKey;
        try {
            byte[] encoded = Base64.decode(publicKeyText, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.CREATE_SEC_KEY_FAIL);
        }
        byte[] cypher;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cypher = cipher.doFinal(input.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.ENCRYPT_FAIL);
        }
        try {
            return Base64.encodeToString(cypher, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.BASE64_ENCODE_FAIL);
        }
    }

    @Override
    public void encryptText(String input, EncryptTextCallback encryptTextCallback) {
        try {
            encryptTextCallback.onReceive(CryptoResult.SUCCESS, encryptText(input));
        } catch (CryptoException e) {
            encryptTextCallback.onReceive(e.cryptoResult, null);
        } catch (RuntimeException e) {
            encryptTextCallback.onReceive(CryptoResult.UNKNOWN, null);
        }
    }
}
