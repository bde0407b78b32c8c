/*
 * Error callback given the player instance and error Message, returning a boolean.
 */
package com.youku.uplayer;

import android.os.Message;

import com.youku.c.a_2;

public interface OnErrorListener {

    public boolean onError(a_2 mediaPlayer, Message msg);
}
