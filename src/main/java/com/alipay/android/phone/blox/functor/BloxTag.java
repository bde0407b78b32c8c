/*
 * Shared string keys for the first-frame and frame-transform tags.
 */
package com.alipay.android.phone.blox.functor;

public class BloxTag {
    public static final String FIRST_FRAME_TAG = "FIRST_FRAME";
    public static final String TRANSFORM_TAG = "FRAME_TRANSFORM";
}
