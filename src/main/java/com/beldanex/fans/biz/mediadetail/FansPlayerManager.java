package com.beldanex.fans.biz.mediadetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;
import com.beldanex.fans.basic.player.fans.IPlayerListener;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.player.function.PlayerFullScreenPlugin;
import com.beldanex.fans.basic.player.function.PlayerOrientationPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.player.youku.YoukuPlayerImpl;

/**
 * Creates the player, its view and plugins lazily on the first non-null playFansMedia call, so
 * nothing is built until media is known.
 */
public class FansPlayerManager {

  private Activity activity;
  private FansMediaPlayer mediaPlayer;
  private View fansPlayView;
  private PlayerControlPlugin playerControlPlugin;
  private PlayerOrientationPlugin playerOrientationPlugin;
  private PlayerFullScreenPlugin playerModeChange;
  private IPlayerListener playerListener;
  private ViewGroup verticalContainer;
  private ViewGroup horizontalContainer;
  private PlayerControlPlugin.Builder playerControlPluginBuilder;
  private boolean isLooping;

  private FansPlayerManager(
      Activity activity,
      ViewGroup verticalContainer,
      ViewGroup horizontalContainer,
      PlayerControlPlugin.Builder playerControlPluginBuilder,
      boolean isLooping) {
    this.activity = activity;
    this.verticalContainer = verticalContainer;
    this.horizontalContainer = horizontalContainer;
    this.playerControlPluginBuilder = playerControlPluginBuilder;
    this.isLooping = isLooping;
  }

  /**
   * The play view always starts in the vertical container; the full-screen plugin later moves it
   * between containers.
   */
  private void initPlayContainer() {
    mediaPlayer = new YoukuPlayerImpl();
    fansPlayView = mediaPlayer.getPlayView();
    verticalContainer.addView(
        fansPlayView,
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Must run after initPlayContainer, because every plugin is bound to the player and its event
   * bus. The control plugin is optional; orientation and full-screen plugins are always created.
   */
  private void initPlayPlugin() {
    if (playerControlPluginBuilder != null) {
      playerControlPlugin =
          playerControlPluginBuilder
              .setMediaPlayer(mediaPlayer)
              .setBeeEventBus(mediaPlayer.getBeeEventBus())
              .build();
    }
    playerOrientationPlugin = new PlayerOrientationPlugin(activity, mediaPlayer.getBeeEventBus());
    playerModeChange =
        new PlayerFullScreenPlugin(
            mediaPlayer.getPlayView(),
            verticalContainer,
            horizontalContainer,
            mediaPlayer.getBeeEventBus());
  }

  /**
   * Maps bus event types to listener callbacks; unknown types are ignored. The casts assume
   * progress events carry a Bundle and error events carry an Integer code.
   */
  private void dispatchPlayerEvent(PlayerEvent playerEvent) {
    if (playerEvent.type == null || playerListener == null) {
      return;
    }
    if ("beebus://playerinfo/progress_update".equals(playerEvent.type)) {
      Bundle bundle = (Bundle) playerEvent.data;
      long progress = bundle.getLong("progress");
      long duration = bundle.getLong("duration");
      playerListener.onProgressUpdate(progress, duration);
    } else if ("beebus://playerinfo/real_start".equals(playerEvent.type)) {
      playerListener.onRealStart();
    } else if ("beebus://playerinfo/play_error".equals(playerEvent.type)) {
      playerListener.onError((Integer) playerEvent.data, playerEvent.msg);
    } else if ("beebus://playerinfo/play_start".equals(playerEvent.type)) {
      playerListener.onStart();
    } else if ("beebus://playerinfo/play_frame_update".equals(playerEvent.type)) {
      playerListener.onFrameHasUpdate();
    } else if ("beebus://playerinfo/pause".equals(playerEvent.type)) {
      playerListener.onPause();
    }
  }

  /**
   * A null info is ignored. The first call builds the player; a later call while paused only
   * resumes and ignores the passed info; otherwise the info is played again from the start.
   */
  public void playFansMedia(PlayMediaInfo playMediaInfo) {
    if (playMediaInfo == null) {
      return;
    }
    if (mediaPlayer == null) {
      initPlayContainer();
      initPlayPlugin();
      mediaPlayer
          .getBeeEventBus()
          .register(
              null,
              new BeeEventBus.IEventListener() {
                @Override
                public boolean consumeEvent(PlayerEvent event) {
                  // The listener is read at event time, so setPlayerListener may be called before
                  // or after the first play.
                  if (playerListener != null) {
                    dispatchPlayerEvent(event);
                  }
                  // Returning false leaves the event unconsumed so other bus listeners still
                  // receive it.
                  return false;
                }
              });
    } else if (mediaPlayer.isPaused()) {
      mediaPlayer.resume();
      return;
    }
    mediaPlayer.playFansMedia(playMediaInfo);
    // Looping is reapplied on every play call, after the media is set.
    mediaPlayer.setLooping(isLooping);
    // 音频时隐藏小窗控制栏的全屏按钮。
    PlayerEvent playerEvent =
        new PlayerEvent("beebus://ui/small_control_hide_full_screen");
    // True for audio, so the full-screen button is hidden; false shows it for video.
    playerEvent.data = !playMediaInfo.isVideo();
    mediaPlayer.getBeeEventBus().postEvent(playerEvent);
  }

  public FansPlayerManager setPlayerListener(IPlayerListener playerListener) {
    this.playerListener = playerListener;
    return this;
  }

  public void stop() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }
  }

  public void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
  }

  public void resume() {
    if (mediaPlayer != null) {
      mediaPlayer.resume();
    }
  }

  public boolean isPlaying() {
    if (mediaPlayer != null) {
      return mediaPlayer.isPlaying();
    }
    return false;
  }

  public void destroy() {
    if (mediaPlayer != null) {
      mediaPlayer.destroy();
    }
  }

  /**
   * Assumes playFansMedia has already created the plugins; calling this earlier throws a
   * NullPointerException. Returns true when the back press was used to leave full screen.
   */
  public boolean onBackPressed() {
    if (playerModeChange.isFullScreen()) {
      playerModeChange.gotoSmall();
      return true;
    }
    return false;
  }

  public static class Builder {

    private Activity activity;
    private ViewGroup verticalContainer;
    private ViewGroup horizontalContainer;
    private PlayerControlPlugin.Builder playerControlPluginBuilder;
    private boolean isLooping;

    public Builder setActivity(Activity activity) {
      this.activity = activity;
      return this;
    }

    public Builder setVerticalContainer(ViewGroup container) {
      this.verticalContainer = container;
      return this;
    }

    public Builder setHorizontalContainer(ViewGroup container) {
      this.horizontalContainer = container;
      return this;
    }

    public Builder setPlayerControlPluginBuilder(PlayerControlPlugin.Builder builder) {
      this.playerControlPluginBuilder = builder;
      return this;
    }

    public Builder setLooping(boolean looping) {
      isLooping = looping;
      return this;
    }

    /**
     * No field is checked here; the activity and vertical container are only needed once playback
     * starts.
     */
    public FansPlayerManager build() {
      FansPlayerManager manager =
          new FansPlayerManager(
              activity,
              verticalContainer,
              horizontalContainer,
              playerControlPluginBuilder,
              isLooping);
      return manager;
    }
  }
}
