/*
 * Holds the media format, optional output surface and media type handed to a decoder's init, built
 * by chaining setters on the instance from build(). check() acts as the gate: it returns the same
 * object when format and type are set and null otherwise, so callers can assign its result and
 * test for null.
 */
package com.alipay.xmedia.decoder;

import android.media.MediaFormat;
import android.view.Surface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.common.biz.log.Logger;

public class DecodeParams {
    private static final String TAG = "DecodeParams";

    private Surface     mSurface;
    private MediaFormat mMediaFormat;
    /**
     * Zero means no type was set, and check() rejects it.
     */
    private int         mType = 0;

    private DecodeParams() {
    }

    public DecodeParams check() {

        if (mMediaFormat == null) {
            Logger.E(TAG, "media format not set");
            return null;
        }

        if (mType == 0) {
            Logger.E(TAG, "unknown media type");
            return null;
        }

        return this;

    }

    @Override
    public String toString() {

        // Going through MediaInfo.parse makes the log show the parsed format details alongside the
        // surface.
        JSONObject object = new JSONObject();

        object.put("mediaInfo", MediaInfo.parse(mType, mMediaFormat));
        object.put("surface", mSurface);

        return object.toString();

    }

    public static DecodeParams build() {
        return new DecodeParams();
    }

    public MediaFormat getMediaFormat() {
        return mMediaFormat;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public int getType() {
        return mType;
    }

    public DecodeParams setMediaFormat(MediaFormat mediaFormat) {
        mMediaFormat = mediaFormat;
        return this;
    }

    public DecodeParams setSurface(Surface surface) {
        mSurface = surface;
        return this;
    }

    public DecodeParams setType(int type) {
        mType = type;
        return this;
    }

}
