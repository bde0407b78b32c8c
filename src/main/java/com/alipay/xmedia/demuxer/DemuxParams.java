/*
 * Collects the source, either a file path or an asset file descriptor, and the media type for a
 * Demuxer, built by chaining setters from build(). check() returns the same instance when a source
 * and a nonzero type are set, or null otherwise.
 */
package com.alipay.xmedia.demuxer;

import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;

public class DemuxParams {

    private static final String TAG = "DemuxParams";

    private int                  mType   = 0;
    private AssetFileDescriptor  mAssetFd;
    /**
     * Defaults to empty rather than null so check can test it with TextUtils.isEmpty; either this
     * or mAssetFd satisfies check.
     */
    private String               mPath   = "";

    private DemuxParams() {
    }

    public DemuxParams check() {

        if (TextUtils.isEmpty(mPath) && mAssetFd == null) {
            Logger.E(TAG, "path or fd not set");
            return null;
        }

        if (mType == 0) {
            Logger.E(TAG, "unknown media type");
            return null;
        }

        return this;

    }

    public static DemuxParams build() {
        return new DemuxParams();
    }

    public AssetFileDescriptor getAssetFd() {
        return mAssetFd;
    }

    public String getPath() {
        return mPath;
    }

    public int getType() {
        return mType;
    }

    public DemuxParams setAssetFd(AssetFileDescriptor assetFd) {
        mAssetFd = assetFd;
        return this;
    }

    public DemuxParams setPath(String path) {
        mPath = path;
        return this;
    }

    public DemuxParams setType(int type) {
        mType = type;
        return this;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
