/*
 * Single query telling the player whether to use peer-to-peer delivery.
 */
package com.youku.uplayer;

public interface OnPlayerP2PListener {

    public boolean isUseP2P();
}
