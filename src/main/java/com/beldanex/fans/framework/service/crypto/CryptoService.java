/*
 * Encrypts text either by returning the cipher or throwing CryptoException, or by reporting
 * through a callback.
 */
package com.beldanex.fans.framework.service.crypto;

public interface CryptoService {

    String encryptText(String input) throws CryptoException;

    void encryptText(String input, EncryptTextCallback encryptTextCallback);

}
