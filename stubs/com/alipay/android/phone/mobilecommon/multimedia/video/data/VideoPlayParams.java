// Stand-in for the mPaaS multimedia SDK's VideoPlayParams: what a sight play view is told to play
// (video id or path, business id, sound on, render effect, progress interval).
package com.alipay.android.phone.mobilecommon.multimedia.video.data;

public class VideoPlayParams {
    public static final int EFFECT_DEFAULT = 0;
    public static final int EFFECT_TRANSPARENT = 1;

    public String mVideoId;
    public String mBizId;
    public boolean mEnableAudio = true;
    public int mEffect = EFFECT_DEFAULT;
    public int mProgressInterval = 500;

    @Override
    public String toString() {
        return "VideoPlayParams{mVideoId=" + mVideoId + ", mBizId=" + mBizId + ", mEffect=" + mEffect + "}";
    }
}
