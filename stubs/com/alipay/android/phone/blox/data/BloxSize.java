// Stand-in for the Blox SDK's BloxSize: a width and height in pixels passed as a graph option.
package com.alipay.android.phone.blox.data;

public class BloxSize {
    public int width;
    public int height;

    public BloxSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "BloxSize{" + width + "x" + height + "}";
    }
}
