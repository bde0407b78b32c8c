// Stand-in for the Ali member (account) SDK entry: no account service exists here, so init
// reports failure and no service is handed out.
package com.ali.user.open.core;

import android.content.Context;

import com.ali.user.open.core.callback.InitResultCallback;

public class AliMemberSDK {
    public static final int UNAVAILABLE = -1;

    public static void init(Context context, InitResultCallback callback) {
        callback.onFailure(UNAVAILABLE, "member SDK unavailable");
    }

    public static Object getService(Class<?> serviceClass) {
        return null;
    }
}
