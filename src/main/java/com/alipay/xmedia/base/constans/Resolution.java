/*
 * Lists the supported resolutions, each pairing an index with a minSideLength value; indices run 0
 * to 3 and NONE uses -1 for both.
 */
package com.alipay.xmedia.base.constans;

/**
 * 支持的分辨率
 */
public enum Resolution {
    NONE(-1, -1),
    V360P(0, 368),
    V540P(1, 544),
    V720P(2, 720),
    V1080P(3, 1088);

    public int index;
    public int minSideLength;

    Resolution(int index, int minSideLength) {
        this.index = index;
        this.minSideLength = minSideLength;
    }
}
