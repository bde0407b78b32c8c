// Stand-in for the Youku player SDK's player interface: play a vid, pause, start, seek, stop and release.
package com.youku.youkuplayer;

import android.view.View;

import com.youku.youkuplayer.data.PlayParam;

public interface IYoukuPlayer {
    void addPlayerEventListener(YKEventListener listener);

    View getView();

    void playVideo(PlayParam playParam);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int position, boolean accurate);

    void setLooping(boolean looping);

    void setMute(boolean mute);

    boolean isStarted();

    boolean isPaused();

    int getDuration();
}
