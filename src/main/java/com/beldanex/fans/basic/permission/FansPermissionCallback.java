/*
 * Callback for a permission request that was either granted or permanently denied.
 */
package com.beldanex.fans.basic.permission;

public interface FansPermissionCallback {
    void permissionGranted();
    void permissionDeniedForever();
}
