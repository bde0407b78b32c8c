/*
 * Outcome codes for encryption: SUCCESS, or one of the failure kinds.
 */
package com.beldanex.fans.framework.service.crypto;

public enum CryptoResult {
    // ok
    SUCCESS,
    // exception
    BASE64_ENCODE_FAIL,
    CREATE_SEC_KEY_FAIL,
    ENCRYPT_FAIL,
    FETCH_PUBLIC_KEY_FAIL,
    UNKNOWN
}
