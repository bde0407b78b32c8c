// Stand-in for DexAOP's priority bands: each category owns a 16-bit band, the short priority
// orders within it, and earlier categories rank above later ones.
package com.alipay.dexaop;

public class InternalPriority {
    public static int toInternalPriority(InternalCategory category, short priority) {
        return (InternalCategory.LENGTH - category.ordinal()) * 65536 + priority;
    }
}
