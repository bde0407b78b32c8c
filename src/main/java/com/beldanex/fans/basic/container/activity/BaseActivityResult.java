/*
 * Holds one onActivityResult callback's request code, result code and Intent, as published through
 * BaseActivity's result subject.
 */
package com.beldanex.fans.basic.container.activity;

import android.content.Intent;

class BaseActivityResult {
    public int mRequestCode;
    public int mResultCode;
    public Intent mData;

    public BaseActivityResult(int requestCode, int resultCode, Intent data) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mData = data;
    }
}
