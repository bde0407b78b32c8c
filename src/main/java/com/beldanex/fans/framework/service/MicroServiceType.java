/*
 * Enumerates five micro service kinds: member, storage, crypto, face and network.
 */
package com.beldanex.fans.framework.service;

public enum MicroServiceType {
    MEMBER,
    STORAGE,
    CRYPTO,
    FACE,
    NETWORK;
}
