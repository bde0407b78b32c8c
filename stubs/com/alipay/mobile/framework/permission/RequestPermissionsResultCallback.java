// Stand-in for the mPaaS permission callback: the answer to a permission request made through a
// framework activity.
package com.alipay.mobile.framework.permission;

public interface RequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
