package com.beldanex.fans.biz.zxing.minizxing;

/**
 * How a SimpleDrawable paints its modules: one scaled bitmap, or one rectangle per module.
 */
public enum DrawCoreTypes {
    DrawCoreType_Bitmap,
    DrawCoreType_Drawable
}
