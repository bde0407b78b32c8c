// Stand-in for the xmedia cache utils' CacheDirUtils: the group folder media caches live under.
package com.alipay.xmedia.apmutils.cache;

public class CacheDirUtils {
    public static final String GROUP_ID = "alipay/multimedia";
}
