// Stand-in for the native player SDK's Profile: the player's name, user agent and the context
// it was set up with.
package com.alipay.nativeplayer;

import android.content.Context;

import java.lang.ref.WeakReference;

public class Profile {
    public static WeakReference<Context> mContext;
    public static String playerName;
    public static String userAgent;

    public static void initProfile(String name, String ua, Context context) {
        playerName = name;
        userAgent = ua;
        mContext = context == null ? null : new WeakReference<>(context.getApplicationContext());
    }
}
