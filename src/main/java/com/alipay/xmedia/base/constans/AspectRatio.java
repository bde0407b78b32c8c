/*
 * Lists the fixed width-to-height ratios, each held as an x:y pair and read as a float.
 */
package com.alipay.xmedia.base.constans;

/**
 * 支持的宽高比
 */
public enum AspectRatio {
    NONE(-1, -1),
    R9_16(9, 16),
    R3_4(3, 4),
    R1_1(1, 1),
    R4_3(4, 3),
    R16_9(16, 9);

    public int x;
    public int y;

    AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * R9_16 gives 9.0f / 16 = 0.5625, while NONE gives -1 / -1 = 1.0.
     */
    public float getValue() {
        //不可用int进行运算，强制用float，int运算会有损
        return (x * 1.0f) / y;
    }
}
