// Stand-in for DexAOP's internal categories, highest band first.
package com.alipay.dexaop;

public enum InternalCategory {
    Max, PointAround, Monitor, Inner, Normal, Min;

    public static final int LENGTH = values().length;
}
