/*
 * Hears how a background-music play request ended: a failure is logged, success needs nothing.
 */
package com.beldanex.fans.biz.arrecording.rxandroidaudio;

import android.util.Log;

public class PlayResultObserver extends SimpleObserver<Boolean> {
    @Override
    public void onNext(Boolean played) {
        if (!Boolean.TRUE.equals(played)) {
            Log.w("PlayResultObserver", "music did not play");
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.w("PlayResultObserver", "music play failed: " + e);
    }
}
