// Stand-in for the Blox SDK's BloxRect: a rectangle handed to the native graph (pasters, focus
// points), in the normalized units the callers use.
package com.alipay.android.phone.blox.data;

public class BloxRect {
    public float x;
    public float y;
    public float width;
    public float height;

    public BloxRect() {
    }

    public BloxRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "BloxRect{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
