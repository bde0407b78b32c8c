/*
 * Single-instance enum holding one private ShareListener reference.
 */
package com.beldanex.fans.foundation.share;

public enum FansShareCallback {
    INSTANCE;

    private ShareListener shareListener;

}
