// Stand-in for the mPaaS multimedia SDK's SightPlayView: the TextureView base of its video play
// views, declaring what an implementation plays and reports.
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.TextureView;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;

public abstract class SightPlayView extends TextureView {
    public SightPlayView(Context context) {
        super(context);
    }

    public abstract void setVideoRotation(int degree);

    public abstract void setCenterCropped(int videoWidth, int videoHeight, int renderWidth, int renderHeight);

    public abstract void setCenterCropped();

    public abstract void setAutoFitCenter(boolean autoFitCenter);

    public abstract boolean isAutoFitCenter();

    public abstract void setVideoParams(VideoPlayParams params);

    public abstract void setVideoId(String videoId);

    public abstract String getVideoId();

    public abstract boolean isPlaying();

    public abstract void setOnCompletionListener(SightVideoPlayView.OnCompletionListener listener);

    public abstract void setOnInfoListener(SightVideoPlayView.OnInfoListener listener);

    public abstract void setOnErrorListener(SightVideoPlayView.OnPlayErrorListener listener);

    public abstract void setOnBufferingUpdateListener(SightVideoPlayView.OnBufferingUpdateListener listener);

    public abstract void setOnPreparedListener(SightVideoPlayView.OnPreparedListener listener);

    public abstract void setOnSeekCompleteListener(SightVideoPlayView.OnSeekCompleteListener listener);

    public abstract void setOnVideoSizeChangedListener(SightVideoPlayView.OnVideoSizeChangedListener listener);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(long msec);

    public abstract void start();

    public abstract void start(int startPos);

    public abstract void start(String id, long startPos);

    public abstract void start(String id);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setLooping(boolean looping);

    public abstract void setMute(boolean mute);

    protected abstract Point getTouchPoint(int x, int y);

    protected abstract void setOnProgressUpdateListener(SightVideoPlayView.OnProgressUpdateListener listener);

    public abstract void stop();

    public abstract void drawThumbnail();

    public abstract void drawBitmap(Bitmap bitmap);

    protected void destroyHardwareResources() {
    }

    public abstract void setFastPlay(int type);
}
