// Stand-in for the mPaaS multimedia SDK's VideoFileManager: finds the cached local file of a video
// id (or url) in the media disk cache, and its cached thumbnail.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.video;

import com.alipay.xmedia.cache.api.disk.DiskCache;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;
import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public class VideoFileManager {
    public static final int TYPE_THUMB = 1;
    public static final int TYPE_VIDEO = 2;
    private static VideoFileManager sInstance;
    private final DiskCache diskCache;

    private VideoFileManager() {
        diskCache = new DiskCache(new File(AppUtils.getApplicationContext().getCacheDir(), "video_cache"));
    }

    public static synchronized VideoFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFileManager();
        }
        return sInstance;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public FileCacheModel getVideoInfo(String id) {
        FileCacheModel model = diskCache.get(id);
        return model != null && model.type == TYPE_VIDEO ? model : null;
    }

    public FileCacheModel getVideoThumbCacheInfo(String id) {
        FileCacheModel model = diskCache.get(id);
        return model != null && model.type == TYPE_THUMB ? model : null;
    }

    /** The cached file of the video, or null when none is on disk. */
    public String getVideoPathById(String id) {
        FileCacheModel model = getVideoInfo(id);
        return model != null && new File(model.path).exists() ? model.path : null;
    }
}
