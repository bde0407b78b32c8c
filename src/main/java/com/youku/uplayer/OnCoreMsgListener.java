/*
 * Callback receiving each raw Android Message from the player core, plus a long identifier.
 */
package com.youku.uplayer;

import android.os.Message;

public interface OnCoreMsgListener {
    public void onMsg(Message msg,long utdid);

}
