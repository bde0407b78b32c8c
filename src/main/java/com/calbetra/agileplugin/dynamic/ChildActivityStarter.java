/*
 * Adapts DynamicProxyHelper.ActivityStarter to an activity embedded in a parent: start passes each
 * intent to the parent's startActivityFromChild.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Starts the activity for a child activity, whose result it receives. */
public class ChildActivityStarter implements DynamicProxyHelper.ActivityStarter {
    private final Activity activity;
    private final Activity child;
    private final int requestCode;
    private final Bundle bundle;

    public ChildActivityStarter(Activity activity, Activity child, int requestCode, Bundle bundle) {
        this.activity = activity;
        this.child = child;
        this.requestCode = requestCode;
        this.bundle = bundle;
    }

    @Override
    public void start(Intent intent) {
        // Child, request code and options are fixed per instance, so every start through one
        // starter uses the same ones.
        activity.startActivityFromChild(child, intent, requestCode, bundle);
    }
}
