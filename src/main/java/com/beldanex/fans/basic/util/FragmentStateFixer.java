package com.beldanex.fans.basic.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Guards the restore of saved fragment state: when the saved fragments cannot be read back with
 * the app's class loader (a bad parcelable), their state is dropped so the activity starts with
 * fresh fragments instead of crashing.
 */
public class FragmentStateFixer {
    static final String FRAGMENTS_TAG = "android:support:fragments";

    public static void fixState(Activity activity, Bundle savedInstanceState) {
        if (activity == null || savedInstanceState == null) {
            return;
        }
        try {
            savedInstanceState.setClassLoader(activity.getClassLoader());
            Bundle fragments = savedInstanceState.getBundle(FRAGMENTS_TAG);
            if (fragments != null) {
                fragments.setClassLoader(activity.getClassLoader());
                fragments.keySet();
            }
        } catch (RuntimeException e) {
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
    }
}
