/*
 * Pairs the bit cost of a segment with the number of characters left over after its last full
 * group, so that a later call can extend the cost.
 */
package com.beldanex.fans.biz.zxing.mixedencoder;

/**
 * 计算比特消耗数
 */
public class BitCount {
    int bitCost;
    int remains;

    BitCount(int bitCost, int remains) {
        this.bitCost = bitCost;
        this.remains = remains;
    }

    @Override
    public String toString() {
        return String.format("b:%d R:%d", bitCost, remains);
    }
}
