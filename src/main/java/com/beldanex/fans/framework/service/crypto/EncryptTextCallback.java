/*
 * Receives the outcome code and the cipher text of a callback-style encryption.
 */
package com.beldanex.fans.framework.service.crypto;

@FunctionalInterface
public interface EncryptTextCallback {

    void onReceive(CryptoResult result, String cypher);

}
