// Stand-in for the mPaaS multimedia SDK's CacheUtils: the memory-cache key of a video thumbnail at
// a size.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

public class CacheUtils {
    public static String makeVideoThumbCacheKey(String cacheKey, int width, int height) {
        return cacheKey + "##" + width + "x" + height;
    }
}
