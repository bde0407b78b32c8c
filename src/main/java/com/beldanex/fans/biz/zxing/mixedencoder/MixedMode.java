/*
 * Holds one segmentation of the input and its total bit cost for each of the three QR version
 * ranges, indexed by MixedModeUtils.getVersionSlotFromVersion. The version-based getters pick the
 * range from a version number, so callers never handle slot indexes.
 */
package com.beldanex.fans.biz.zxing.mixedencoder;

import com.google.zxing.qrcode.decoder.Mode;

import java.util.ArrayList;

/**
 * 混合模式实体类
 */
public class MixedMode {
    /**
     * Each slot must hold a list before the getters run, since they read it without a null check.
     */
    private ArrayList<Segment>[] segs = new ArrayList[3];   // 不同版本号区间的分段情况
    private int[] bitCount = new int[3];

    /**
     * The given arrays are kept as they are, not copied, so later changes made by the caller show
     * through this object.
     */
    public static MixedMode fromMixedModeSeg(ArrayList<Segment>[] segs, int[] bitCount) {
        MixedMode ret = new MixedMode();
        ret.segs = segs;
        ret.bitCount = bitCount;
        return ret;
    }

    /**
     * Each slot gets a single segment from index 0 spanning size characters in one mode. The cost
     * uses count, so size and count may differ.
     */
    public static MixedMode fromSingleMode(Mode mode, int size, int count) {
        MixedMode ret = new MixedMode();
        for (int i = 0; i < 3; i++) {
            ret.segs[i] = new ArrayList<>();
            ret.segs[i].add(new Segment(0, size, mode));
            ret.bitCount[i] = MixedModeUtils.getBitsCount(count, EncodeMode.fromRealMode(mode), i).bitCost;
        }
        return ret;
    }

    private MixedMode() {
    }

    /**
     * This throws if the slot's segment list is empty.
     */
    public Mode getFirstMode(int version) {
        return segs[MixedModeUtils.getVersionSlotFromVersion(version)].get(0).mode;
    }

    public ArrayList<Segment> getMixedModeSegs(int version) {
        return segs[MixedModeUtils.getVersionSlotFromVersion(version)];
    }

    public int getBitCount(int version) {
        return bitCount[MixedModeUtils.getVersionSlotFromVersion(version)];
    }
}
