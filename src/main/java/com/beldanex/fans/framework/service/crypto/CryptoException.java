/*
 * Checked exception that carries a CryptoResult and uses the constant's name as its message.
 */
package com.beldanex.fans.framework.service.crypto;

public class CryptoException extends Exception {

    public final CryptoResult cryptoResult;

    public CryptoException(CryptoResult cryptoResult) {
        super(cryptoResult.name());
        this.cryptoResult = cryptoResult;
    }
}
