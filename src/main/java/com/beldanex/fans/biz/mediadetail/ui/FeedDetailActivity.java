/*
 * Hosts a feed detail screen that plays video through a FansPlayerManager and shows a web page
 * through an H5Manager. onParseArguments stores h5Path, and onCreate builds the player around the
 * video container and then loads that path into the H5 container. Player callbacks keep
 * currentPosition up to date and send start and error events to the registered PlaybackListeners.
 * Public methods let callers play, resume, seek, pause, stop or close. The lifecycle hooks pause
 * both the player and the page, resume only the page, and stop and release the player on destroy.
 */
package com.beldanex.fans.biz.mediadetail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.activity.BaseActivity;
import com.beldanex.fans.biz.mediadetail.FansPlayerManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import h5.H5Manager;
import player.PlayerListener;
import media.MediaSource;

public class FeedDetailActivity extends BaseActivity {
    /**
     * When this is non-null, each guarded method first passes its call to PatchProxy.proxy and
     * runs its own body only if the result is not reported as supported.
     */
    public static ChangeQuickRedirect 支Asm;
    public FansPlayerManager playerManager;
    /**
     * Media last passed to playMedia or resumeMedia; stopIfCurrent compares its video id and
     * clears it.
     */
    public MediaSource currentMedia;
    public ViewGroup videoContainer;
    public String h5Path;
    public H5Manager h5Manager;
    // Playback position in seconds, updated from the player's progress callback
    public volatile int currentPosition;
    /**
     * Copy-on-write set: the dispatch loops walk a snapshot, so adding or clearing listeners
     * during a callback does not disturb the loop, and adding the same listener twice keeps one
     * entry.
     */
    public final Set<PlaybackListener> listeners = new CopyOnWriteArraySet<>();
    @Override
    public void onParseArguments(@NonNull Bundle extras) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{extras}, this, 支Asm, false, "3218", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onParseArguments(extras);
            // Kept for onCreate, which hands it to H5Manager.load; it is null if the extras have
            // no such key.
            h5Path = extras.getString("h5Path");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.feed_detail_layout;
    }

    public void addListener(PlaybackListener playbackListener) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{playbackListener}, this, 支Asm, false, "3229", new Class[]{PlaybackListener.class}, Void.TYPE).isSupported) {
            // Null is dropped here, so the dispatch loops never call through a null entry.
            if (playbackListener != null) {
                listeners.add(playbackListener);
            }
        }
    }

    public void closePlayer() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3226", new Class[0], Void.TYPE).isSupported) {
            if (playerManager != null) {
                playerManager.stop();
                playerManager.release();
            }
            finish();
        }
    }

    public void pausePlayback() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3224", new Class[0], Void.TYPE).isSupported) {
            // The isPlaying check means pause is only called on a player that is actually playing.
            if (playerManager != null && playerManager.isPlaying()) {
                playerManager.pause();
            }
        }
    }

    public void playMedia(MediaSource mediaSource) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{mediaSource}, this, 支Asm, false, "3222", new Class[]{MediaSource.class}, Void.TYPE).isSupported) {
            if (playerManager != null) {
                // Plays in every state except exactly CREATED: STARTED and RESUMED both play,
                // while an activity that is created but not started, or stopped back to CREATED,
                // ignores the request and keeps its old currentMedia.
                if (getLifecycle() == null || getLifecycle().getCurrentState() != Lifecycle.State.CREATED) {
                    currentMedia = mediaSource;
                    playerManager.play(mediaSource);
                }
            }
        }
    }

    public void clearListeners() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3230", new Class[0], Void.TYPE).isSupported) {
            listeners.clear();
        }
    }

    public void resumeMedia(MediaSource mediaSource) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{mediaSource}, this, 支Asm, false, "3223", new Class[]{MediaSource.class}, Void.TYPE).isSupported) {
            if (playerManager != null) {
                // Stricter than playMedia: only RESUMED proceeds, and in any other state the call
                // returns without touching currentMedia.
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                currentMedia = mediaSource;
                playerManager.start(mediaSource);
            }
        }
    }

    public void seekTo(int position) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{Integer.valueOf(position)}, this, 支Asm, false, "3225", new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            if (playerManager != null) {
                playerManager.seekTo(position);
            }
        }
    }

    public void stopIfCurrent(String videoId) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{videoId}, this, 支Asm, false, "3228", new Class[]{String.class}, Void.TYPE).isSupported) {
            // Stops only when a player exists, media is current and its video id equals videoId;
            // TextUtils.equals also counts two nulls as equal, so a null videoId matches media whose
            // id is null.
            if (!(playerManager == null || currentMedia == null || !TextUtils.equals(currentMedia.getVideoId(), videoId))) {
                // Clearing first makes a repeat call with the same id a no-op.
                currentMedia = null;
                playerManager.stop();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{bundle}, this, 支Asm, false, "3217", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(bundle);
            videoContainer = (ViewGroup) findViewById(R.id.video_container);
            FansPlayerManager.Builder builder = new FansPlayerManager.Builder();
            // Auto-play is on, and the single view group is given both as the video container and
            // as the general container.
            builder.setActivity(getActivity()).setVideoContainer(videoContainer).setContainer(videoContainer).setAutoPlay(true);
            playerManager = builder.build();
            playerManager.setPlayerListener(new PlayerListener() {
                public static ChangeQuickRedirect 支Asm;
                @Override
                public void onStart() {
                    if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3232", new Class[0], Void.TYPE).isSupported) {
                        // Each listener gets the last position stored by onProgress, in seconds.
                        for (PlaybackListener playbackListener : listeners) {
                            playbackListener.onStart(getCurrentPosition(FeedDetailActivity.this));
                        }
                    }
                }

                @Override
                public void onBuffering() {

                }

                @Override
                public void onProgress(long progress, long duration) {
                    if (支Asm == null || !PatchProxy.proxy(new Object[]{Long.valueOf(progress), Long.valueOf(duration)}, this, 支Asm, false, "3231", new Class[]{Long.TYPE, Long.TYPE}, Void.TYPE).isSupported) {
                        // Keeps whole seconds by integer division, for example 65432 becomes 65.
                        setCurrentPosition(FeedDetailActivity.this, (int) (progress / 1000));
                    }
                }

                @Override
                public void onResumed() {
                    if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3233", new Class[0], Void.TYPE).isSupported) {
                        // A resume is reported through the same onStart callback as a fresh start,
                        // so listeners cannot tell the two apart.
                        for (PlaybackListener playbackListener : listeners) {
                            playbackListener.onStart(getCurrentPosition(FeedDetailActivity.this));
                        }
                    }
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(int code, String msg) {
                    if (支Asm == null || !PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, 支Asm, false, "3234", new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                        for (PlaybackListener playbackListener : listeners) {
                            // Codes 21003 and 21004 pick the not-found message and every other
                            // code picks the generic play error; listeners get only the resource
                            // text, never the code or msg.
                            if (code == 21003 || code == 21004) {
                                playbackListener.onError(FeedDetailActivity.this.getResources().getString(R.string.feed_detail_video_not_found));
                            } else {
                                playbackListener.onError(FeedDetailActivity.this.getResources().getString(R.string.feed_detail_play_error));
                            }
                        }
                    }
                }
            });
            h5Manager = new H5Manager();
            // Uses h5Path as stored by onParseArguments; the field stays null if that has not run.
            h5Manager.load(h5Path, (ViewGroup) findViewById(R.id.h5_container), this);
        }
    }

    @Override
    public void onDestroy() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3221", new Class[0], Void.TYPE).isSupported) {
            // playerManager is set only in onCreate, so this check covers a destroy when it was
            // never built.
            if (playerManager != null) {
                playerManager.stop();
                playerManager.release();
            }
            super.onDestroy();
        }
    }

    /**
     * onStart receives the playback position in seconds, and onError receives a message read from
     * resources.
     */
    public interface PlaybackListener {
        void onStart(int position);

        void onError(String message);
    }

    @Override
    public void onPause() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3220", new Class[0], Void.TYPE).isSupported) {
            super.onPause();
            // Same guard as pausePlayback; the web page is paused as well.
            if (playerManager != null && playerManager.isPlaying()) {
                playerManager.pause();
            }
            if (h5Manager != null) {
                h5Manager.pause();
            }
        }
    }

    @Override
    public void onResume() {
        if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "3219", new Class[0], Void.TYPE).isSupported) {
            super.onResume();
            // Only the page resumes here; the player paused in onPause stays paused until a caller
            // plays, resumes or starts media.
            if (h5Manager != null) {
                h5Manager.resume();
            }
        }
    }

    /**
     * Static accessors that the anonymous player listener uses to read and write the position; the
     * setter returns the value it stored.
     */
    public static int getCurrentPosition(FeedDetailActivity feedDetailActivity) {
        return feedDetailActivity.currentPosition;
    }

    public static int setCurrentPosition(FeedDetailActivity feedDetailActivity, int position) {
        feedDetailActivity.currentPosition = position;
        return position;
    }

    /**
     * Returns the live set, not a copy, so changes made through it reach later dispatches.
     */
    public static Set getListeners(FeedDetailActivity feedDetailActivity) {
        return feedDetailActivity.listeners;
    }
}
