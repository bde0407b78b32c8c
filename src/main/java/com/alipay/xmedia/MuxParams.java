/*
 * Builds muxer settings step by step: build returns an empty instance, chained setters fill it in,
 * and check validates it, returning the same object or null so a chain can end with check().
 * toString serializes the object through fastjson.
 */
package com.alipay.xmedia;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;

/**
 * 作用：XMedia混合器参数
 */
public class MuxParams {
    private static final String TAG = "MuxParams";
    /**
     * Zero means unset. check rejects zero, so setType must be given a non-zero value.
     */
    private int mType = 0;   //Muxer类型
    private int mTrackCount; //track数
    private String mPath;   //文件地址
    private boolean mAVSync; //音画是否同步
    private int mOrientation;  //视频旋转方向

    private MuxParams() {
    }

    /**
     * 检查构建的参数是否合法
     *
     * @return 合法，返回参数本身。非法，返回null
     */
    public MuxParams check() {
        // Checks run in this order: path, then type, then track count. Only the first failure is
        // logged, and any failure returns null rather than throwing.
        if (TextUtils.isEmpty(mPath)) {
            Logger.E(TAG, "path not set");
            return null;
        }

        if (mType == 0) {
            Logger.E(TAG, "invalid media type");
            return null;
        }

        // Zero and negative track counts both fail.
        if (mTrackCount <= 0) {
            Logger.E(TAG, "invalid track count");
            return null;
        }
        return this;
    }

    public static MuxParams build() {
        return new MuxParams();
    }

    public boolean getAVSync() {
        return mAVSync;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public String getPath() {
        return mPath;
    }

    public int getTrackCount() {
        return mTrackCount;
    }

    public int getType() {
        return mType;
    }

    public MuxParams setAVSync(boolean avSync) {
        mAVSync = avSync;
        return this;
    }

    public MuxParams setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public MuxParams setPath(String path) {
        mPath = path;
        return this;
    }

    public MuxParams setTrackCount(int count) {
        mTrackCount = count;
        return this;
    }

    public MuxParams setType(int type) {
        mType = type;
        return this;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
