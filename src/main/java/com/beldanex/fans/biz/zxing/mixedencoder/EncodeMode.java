/*
 * Gives the four QR encoding modes a fixed id from 0 to 3 that matches the column order of the
 * cost table in MixedModeUtils, and converts in both directions between these ids, this enum and
 * the zxing Mode. Every conversion falls back to BYTE when the input has no match.
 */
package com.beldanex.fans.biz.zxing.mixedencoder;

import com.google.zxing.qrcode.decoder.Mode;

/**
 * 自定义枚举类
 */
public enum EncodeMode {
    NUMERIC(0),
    ALPHANUMERIC(1),
    BYTE(2),
    KANJI(3);

    private final int id;

    EncodeMode(int id) {
        this.id = id;
    }

    /**
     * This overloads the enum's built-in valueOf(String) with an int parameter. Ids 0 to 3 map to
     * the constant of the same id, and any other number, negative or too large, yields BYTE.
     */
    public static EncodeMode valueOf(int modeBits) {
        switch (modeBits) {
            case 0:
                return NUMERIC;
            case 1:
                return ALPHANUMERIC;
            case 2:
                return BYTE;
            case 3:
                return KANJI;
            default:
                return BYTE;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Every constant has an id from 0 to 3, so the default branch is never taken.
     */
    public Mode toRealMode() {
        switch (id) {
            case 0:
                return Mode.NUMERIC;
            case 1:
                return Mode.ALPHANUMERIC;
            case 2:
                return Mode.BYTE;
            case 3:
                return Mode.KANJI;
            default:
                return Mode.BYTE;
        }
    }

    /**
     * Any other zxing mode, including ECI, FNC1 or null, gives BYTE, since the == checks do not
     * throw on null.
     */
    public static EncodeMode fromRealMode(Mode mode) {
        if (mode == Mode.NUMERIC) {
            return NUMERIC;
        } else if (mode == Mode.ALPHANUMERIC) {
            return ALPHANUMERIC;
        } else if (mode == Mode.BYTE) {
            return BYTE;
        } else if (mode == Mode.KANJI) {
            return KANJI;
        } else {
            return EncodeMode.BYTE;
        }
    }
}
