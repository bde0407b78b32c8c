// Stand-in for the Youku player SDK (its native decoder and the Youku cloud are not here): a plain
// view that keeps the vid it is told to play and reports start, first frame, pause and position
// to its listeners as it is told, without decoding anything (a mute request is only kept).
package com.youku.youkuplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.youkuplayer.data.PlayParam;
import com.youku.youkuplayer.data.YKPlayerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are called synchronously over a copy of the list, so one may add listeners during a
 * call without breaking the loop; start needs a prior playVideo, pause needs started, and release
 * drops the vid and every listener.
 */
public class YoukuPlayer implements IYoukuPlayer {
    private final View view;
    private final List<YKEventListener> listeners = new ArrayList<>();
    private String vid;
    private boolean started;
    private boolean paused;
    private boolean looping;
    private boolean mute;
    private int position;

    private YoukuPlayer(Context context) {
        view = new FrameLayout(context);
    }

    public static IYoukuPlayer create(Context context, YKPlayerConfig config, Object extra) {
        return new YoukuPlayer(context);
    }

    @Override
    public void addPlayerEventListener(YKEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void playVideo(PlayParam playParam) {
        vid = playParam.getVid();
        position = 0;
        started = true;
        paused = false;
        for (YKEventListener l : new ArrayList<>(listeners)) {
            l.onStart();
            l.onRealVideoStart();
        }
    }

    @Override
    public void start() {
        if (vid == null) {
            return;
        }
        started = true;
        paused = false;
        for (YKEventListener l : new ArrayList<>(listeners)) {
            l.onStart();
        }
    }

    @Override
    public void pause() {
        if (!started) {
            return;
        }
        started = false;
        paused = true;
        for (YKEventListener l : new ArrayList<>(listeners)) {
            l.onPause();
        }
    }

    @Override
    public void stop() {
        started = false;
        paused = false;
    }

    @Override
    public void release() {
        stop();
        vid = null;
        listeners.clear();
    }

    @Override
    public void seekTo(int position, boolean accurate) {
        this.position = position;
        for (YKEventListener l : new ArrayList<>(listeners)) {
            l.onPositionChange(position);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
