/*
 * Computes how many bits a QR segment costs for each mode and version range: 4 mode bits, plus the
 * count indicator from C, plus the data bits. A cost can also be extended in place by added
 * characters, using the remains value to regroup the partial group.
 */
package com.beldanex.fans.biz.zxing.mixedencoder;

/**
 * 混合模式工具类
 */
public class MixedModeUtils {
    // 数字模式剩余 0/1/2 个字符时的额外比特数
    static int R[] = {0, 4, 7};
    // 各版本区间、各模式的字符计数指示符比特数
    static int C[][] = {
            {10, 9, 8, 8},
            {12, 11, 16, 10},
            {14, 13, 16, 12}
    };
    /**
     * 得到对应类型的比特消耗
     * @param length 长度
     */
    public static BitCount getBitsCount(int length, EncodeMode mode, int versionSlot) {
        // Digits pack in threes at 10 bits each, with 0, 4 or 7 bits for the leftover digits. For
        // example, 7 digits in slot 0 give 1 leftover, so 10 + 4 + 2 × 10 + 4 = 38. Alphanumeric
        // characters pack in pairs at 11 bits, with 6 bits for one leftover.
        switch (mode.getId()) {
            case 0: {
                int remains = length % 3;
                int cost = C[versionSlot][0] + 4 + length / 3 * 10 + R[remains];
                return new BitCount(cost, remains);
            }
            case 1: {
                int remains = length % 2;
                int cost = C[versionSlot][1] + 4 + length / 2 * 11 + 6 * remains;
                return new BitCount(cost, remains);
            }
            case 2: {
                int cost = C[versionSlot][2] + 4 + 8 * length;
                return new BitCount(cost, 0);
            }
            case 3: {
                int cost = C[versionSlot][3] + 4 + 13 * length;
                return new BitCount(cost, 0);
            }
            // Mode ids are 0 to 3, so null is never returned.
            default:
                return null;
        }
    }

    /**
     * 在已有比特消耗的基础上追加 delta 个字符后的比特消耗
     */
    public static BitCount getBitsCountExpan(int baseBitCount, int baseRemains, EncodeMode mode, int delta) {
        // The bits of the old partial group are removed, then the old leftover and delta are
        // regrouped. For example, 38 bits with 1 leftover plus 1 digit gives l = 2: 38 − 4 + 0 + 7
        // = 41, the same as a fresh 8-digit count. For byte and kanji, baseRemains is 0 when it
        // comes from these methods.
        int l = baseRemains + delta;
        switch (mode.getId()) {
            case 0: {
                int remains = l % 3;
                int cost = baseBitCount - R[baseRemains % 3] + l / 3 * 10 + R[remains];
                return new BitCount(cost, remains);
            }
            case 1: {
                int remains = l % 2;
                int cost = baseBitCount - 6 * (baseRemains % 2) + l / 2 * 11 + remains * 6;
                return new BitCount(cost, remains);
            }
            case 2: {
                int cost = baseBitCount + l * 8;
                return new BitCount(cost, 0);
            }
            case 3: {
                int cost = baseBitCount + l * 13;
                return new BitCount(cost, 0);
            }
            default:
                return null;
        }
    }

    /**
     * Versions up to 9 map to slot 0 (zero and negatives included), 10 to 26 map to slot 1, and
     * everything above maps to slot 2.
     */
    public static int getVersionSlotFromVersion(int version) {
        if (version <= 9) {
            return 0;
        } else if (version <= 26) {
            return 1;
        } else {
            return 2;
        }
    }
}
