/*
 * The one shared audio player of the app's music previews: play(config) builds a MediaPlayer for a
 * PlayConfig's file, starts it and emits true, then completes when the sound ends (or fails with
 * the player's error); pause, resume and stopPlay act on the current player, if any.
 */
package com.beldanex.fans.biz.arrecording.rxandroidaudio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import io.reactivex.Observable;

public class AudioPlayerController {
    private static final AudioPlayerController INSTANCE = new AudioPlayerController();

    private MediaPlayer mPlayer;

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    public Observable<Boolean> play(PlayConfig config) {
        return Observable.<Boolean>create(emitter -> {
            if (!config.isValid()) {
                emitter.onError(new IllegalArgumentException("invalid play config"));
                return;
            }
            stopPlay();
            MediaPlayer player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                stopPlay();
                emitter.onComplete();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                stopPlay();
                emitter.onError(new IllegalStateException("play error: " + what + ", " + extra));
                return true;
            });
            player.setDataSource(config.file.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setVolume(config.leftVolume, config.rightVolume);
            player.setLooping(config.looping);
            player.prepare();
            player.start();
            synchronized (this) {
                mPlayer = player;
            }
            emitter.onNext(true);
        }).doOnError(e -> stopPlay());
    }

    public synchronized MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    public synchronized void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public synchronized void resume() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public synchronized boolean stopPlay() {
        if (mPlayer == null) {
            return false;
        }
        mPlayer.setOnCompletionListener(null);
        mPlayer.setOnErrorListener(null);
        try {
            mPlayer.stop();
        } catch (IllegalStateException ignored) {
            // a player that never started has nothing to stop
        }
        mPlayer.release();
        mPlayer = null;
        return true;
    }
}
