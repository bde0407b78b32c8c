/*
 * Encrypts a text with an RSA public key taken from the online config and returns the ciphertext
 * as Base64. The throwing encryptText runs four steps in a fixed order (fetch the key text, build
 * the key, encrypt, encode), and each failing step throws a CryptoException with its own
 * CryptoResult. The callback overload wraps it and turns the outcome into a result code plus a
 * cipher text that is null on any failure.
 */
package com.beldanex.fans.foundation.security;

import android.text.TextUtils;
import android.util.Base64;

import com.beldanex.fans.framework.service.crypto.CryptoException;
import com.beldanex.fans.framework.service.crypto.CryptoResult;
import com.beldanex.fans.framework.service.crypto.CryptoService;
import com.beldanex.fans.framework.service.crypto.EncryptTextCallback;
import com.mpaas.configservice.adapter.api.MPConfigService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 文本加密（操作密码、登录密码）：用服务端下发的 RSA 公钥加密，结果做 Base64 编码后上送。
 * The public key (Base64 of its X.509 form) is fetched from the online config under
 * {@link #CONFIG_KEY_PUBLIC_KEY}; each step that fails gives its own CryptoResult.
 */
public class DefaultCryptoService implements CryptoService {

    public static final String CONFIG_KEY_PUBLIC_KEY = "fans_crypto_public_key";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    @Override
    public String encryptText(String input) throws CryptoException {
        String publicKeyText;
        try {
            // A getConfig call that throws is reported the same way as an empty value:
            // FETCH_PUBLIC_KEY_FAIL.
            publicKeyText = MPConfigService.getConfig(CONFIG_KEY_PUBLIC_KEY);
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.FETCH_PUBLIC_KEY_FAIL);
        }
        if (TextUtils.isEmpty(publicKeyText)) {
            throw new CryptoException(CryptoResult.FETCH_PUBLIC_KEY_FAIL);
        }

        PublicKey publicKey;
        try {
            // trim drops surrounding whitespace and newlines from the config text, and the decoded
            // bytes must be an X.509 SubjectPublicKeyInfo, else CREATE_SEC_KEY_FAIL.
            byte[] encoded = Base64.decode(publicKeyText.trim(), Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.CREATE_SEC_KEY_FAIL);
        }

        byte[] cypher;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, e.g. 256 - 11
            // = 245 UTF-8 bytes for a 2048-bit key; longer input, or a null input, fails here as
            // ENCRYPT_FAIL.
            cypher = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.ENCRYPT_FAIL);
        }

        try {
            // NO_WRAP gives a single line with no line breaks.
            return Base64.encodeToString(cypher, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new CryptoException(CryptoResult.BASE64_ENCODE_FAIL);
        }
    }

    /**
     * Answers on the calling thread (callers dismiss dialogs in the callback).
     */
    @Override
    public void encryptText(String input, EncryptTextCallback encryptTextCallback) {
        CryptoResult result;
        String cypher = null;
        try {
            cypher = encryptText(input);
            result = CryptoResult.SUCCESS;
        } catch (CryptoException e) {
            // On every failure cypher stays null, so the callback gets a non-SUCCESS result with a
            // null text.
            result = e.cryptoResult;
        } catch (Exception e) {
            result = CryptoResult.UNKNOWN;
        }
        encryptTextCallback.onReceive(result, cypher);
    }
}
