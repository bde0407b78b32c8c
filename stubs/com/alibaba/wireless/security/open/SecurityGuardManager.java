// Stand-in for the SecurityGuard SDK's entry point. Its static data encryption component encrypts
// for real with AES-GCM under a key derived (SHA-256) from the mode, app key and auth code the
// caller passes: the answer is Base64 of a random IV and the sealed text, so only a text it made
// under the same three decrypts. The static data store is unavailable (null).
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", 101);
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws SecException {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                byte[] sealed = run(Cipher.ENCRYPT_MODE, algorithm, key, authCode, iv, data.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }

            @Override
            public String staticSafeDecrypt(int algorithm, String key, String data, String authCode) throws SecException {
                byte[] in;
                try {
                    in = Base64.decode(data, Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                    throw new SecException("not a cipher text", 3);
                }
                byte[] plain = run(Cipher.DECRYPT_MODE, algorithm, key, authCode,
                        Arrays.copyOf(in, 12), Arrays.copyOfRange(in, Math.min(12, in.length), in.length));
                return new String(plain, StandardCharsets.UTF_8);
            }
        };
    }

    /** AES-GCM under SHA-256 of the mode, app key and auth code; a text sealed otherwise fails its tag. */
    private static byte[] run(int op, int algorithm, String key, String authCode, byte[] iv, byte[] input) throws SecException {
        try {
            byte[] secret = MessageDigest.getInstance("SHA-256")
                    .digest((algorithm + "|" + key + "|" + authCode).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(op, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new SecException(e.toString(), 3);
        }
    }

    /** The key store is unavailable (null). */
    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return null;
    }

    public static IInitializeComponent getInitializer() throws SecException {
        return new IInitializeComponent();
    }
}
