// Stand-in for the face verification SDK (camera liveness check against the verification service).
// This build has no such device service: every verification ends as cancelled (code 1003) and the
// device meta info is empty.
package com.alipay.face.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ZIMFacade {
    public static final int CODE_CANCELLED = 1003;

    public static void install(Context context) {
    }

    public static String getMetaInfos(Context context) {
        return "";
    }

    public void verify(String zimId, boolean showProgress, Map<String, String> extParams, ZIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.response(new ZIMResponse(CODE_CANCELLED, "face verification unavailable")));
    }
}
