/*
 * A run of input characters, from index start and spanning length characters, that is all encoded
 * in one zxing mode.
 */
package com.beldanex.fans.biz.zxing.mixedencoder;

import com.google.zxing.qrcode.decoder.Mode;

/**
 * 每段
 */
public class Segment {
    public int start;
    public int length;
    public Mode mode;

    Segment(int start, int length, Mode mode) {
        this.start = start;
        this.length = length;
        this.mode = mode;
    }
}
