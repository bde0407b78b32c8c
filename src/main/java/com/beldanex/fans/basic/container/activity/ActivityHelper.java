/*
 * Abstracts access to an activity, its contexts and startActivityForResult, so callers need not
 * hold the concrete activity type.
 */
package com.beldanex.fans.basic.container.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ActivityHelper {
    Activity getActivity();

    Context getContext();

    Context getApplicationContext();

    void startActivityForResult(Intent intent, int requestCode);
}
