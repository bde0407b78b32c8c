// Stand-in for the mPaaS multimedia SDK's SightVideoPlayView: the callbacks a sight play view
// reports playback through.
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.os.Bundle;

public class SightVideoPlayView {
    public interface OnProgressUpdateListener {
        void onProgressUpdate(long position);
    }

    public interface OnCompletionListener {
        void onCompletion(Bundle extras);
    }

    public interface OnPlayErrorListener {
        void onError(int code, String videoId);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent, Bundle extras);
    }

    public interface OnPreparedListener {
        void onPrepared(Bundle extras);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(Bundle extras);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, Bundle extras);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, Bundle extras);
    }
}
