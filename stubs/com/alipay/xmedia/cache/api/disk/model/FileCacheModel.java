// Stand-in for the xmedia cache's FileCacheModel: one entry of the media disk cache.
package com.alipay.xmedia.cache.api.disk.model;

public class FileCacheModel {
    public String cacheKey;
    public String path;
    public int type;
    public int tag;
    public String businessId;
    public long expireTime;
}
