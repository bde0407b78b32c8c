// Stand-in for the uplayer SDK's OnPreparedListener: told when the player is ready to start.
package com.alipay.uplayer;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerProxy mp);
}
