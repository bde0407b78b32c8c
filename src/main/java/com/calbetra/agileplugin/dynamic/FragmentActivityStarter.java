/*
 * Adapts DynamicProxyHelper.ActivityStarter to a start made from an android.app.Fragment. The
 * fragment, request code and options bundle are captured once, and start hands each intent to the
 * hosting activity's startActivityFromFragment, which routes the result to that fragment.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class FragmentActivityStarter implements DynamicProxyHelper.ActivityStarter {
    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    private final Bundle bundle;

    public FragmentActivityStarter(Activity activity, Fragment fragment, int requestCode, Bundle bundle) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.bundle = bundle;
    }

    @Override
    public void start(Intent intent) {
        activity.startActivityFromFragment(fragment, intent, requestCode, bundle);
    }
}
