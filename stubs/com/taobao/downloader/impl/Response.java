// Stand-in for the Taobao downloader's response record: sizes, md5 and whether it came from the cache.
package com.taobao.downloader.impl;

public class Response {
    public long finishingSize;
    public long downloadSize;
    public long totalSize;
    public String md5;
    public boolean fromCache;

    public void reset() {
        finishingSize = 0;
        downloadSize = 0;
        totalSize = 0;
        md5 = null;
        fromCache = false;
    }

    @Override
    public String toString() {
        return "Response{finishingSize=" + finishingSize + ", totalSize=" + totalSize + ", md5=" + md5 + "}";
    }
}
