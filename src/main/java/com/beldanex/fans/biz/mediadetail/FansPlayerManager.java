/*
 * Wraps one lazily built media player and its plugins for a screen, turning play requests into
 * calls on the player and its bus events into listener callbacks. The Builder collects the
 * activity, the small and full-screen containers, a control plugin builder and the looping flag,
 * but nothing is built until the first playFansMedia. That call creates the player, adds its view
 * to the vertical container, builds the plugins and registers one bus listener that feeds
 * dispatchPlayerEvent and dispatchMediaEvent. release drops the player, so the next play builds a
 * new one, and MediaSource calls reach the same path through play.
 */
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

import media.MediaSource;
import player.PlayerListener;

public class FansPlayerManager {

  private Activity activity;
  /**
   * Null until the first playFansMedia and again after release; most public methods do nothing
   * while it is null.
   */
  private FansMediaPlayer mediaPlayer;
  /**
   * Cached so that attachView and release can detach the view from whatever parent it has at the
   * time.
   */
  private View fansPlayView;
  private PlayerControlPlugin playerControlPlugin;
  private PlayerOrientationPlugin playerOrientationPlugin;
  /**
   * Moves the play view between the vertical and horizontal containers; onBackPressed asks it
   * whether full screen is on.
   */
  private PlayerFullScreenPlugin playerModeChange;
  /**
   * Gets events through dispatchPlayerEvent and is set by the IPlayerListener overload; it and
   * mediaListener can both be set and both get each event.
   */
  private IPlayerListener playerListener;
  /**
   * Where the play view is added when the player is built; attachView may replace it before or
   * after that.
   */
  private ViewGroup verticalContainer;
  private ViewGroup horizontalContainer;
  private PlayerControlPlugin.Builder playerControlPluginBuilder;
  /**
   * Applied on each playFansMedia call that loads media, but not when a paused player is only
   * resumed.
   */
  private boolean isLooping;
  /**
   * Set only through the Builder; when true, setMediaSource plays each source at once.
   */
  private boolean autoPlay;
  /**
   * Gets events through dispatchMediaEvent; set when setPlayerListener receives a listener that is
   * not an IPlayerListener.
   */
  private PlayerListener mediaListener;
  /**
   * Last source passed to play or setMediaSource; resume replays it when no player exists.
   */
  private MediaSource mediaSource;
  private int currentIndex;

  /**
   * Private, so instances come from Builder.build, which sets autoPlay after this runs.
   */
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
   * Must run before initPlayPlugin, which reads both the player and the view made here.
   */
  private void initPlayContainer() {
    mediaPlayer = new YoukuPlayerImpl();
    fansPlayView = mediaPlayer.getPlayView();
    verticalContainer.addView(
        fansPlayView,
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private void initPlayPlugin() {
    // Without a control plugin builder no control bar is made, but the orientation and full-screen
    // plugins are still created.
    if (playerControlPluginBuilder != null) {
      playerControlPlugin =
          playerControlPluginBuilder
              .setMediaPlayer(mediaPlayer)
              .setBeeEventBus(mediaPlayer.getBeeEventBus())
              .build();
    }
    playerOrientationPlugin = new PlayerOrientationPlugin(activity, mediaPlayer.getBeeEventBus());
    // Gets the same view that initPlayContainer added, so it can move that view between the two
    // containers.
    playerModeChange =
        new PlayerFullScreenPlugin(
            mediaPlayer.getPlayView(),
            verticalContainer,
            horizontalContainer,
            mediaPlayer.getBeeEventBus());
  }

  /**
   * Compares the event type string with the known player-info types and calls the matching
   * IPlayerListener method; other types are dropped. For progress, data must be a Bundle holding
   * long progress and duration, so progress 5000 and duration 60000 give onProgressUpdate(5000,
   * 60000); for an error, data must be the Integer code.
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
   * Takes one of three paths. With no player, it builds everything, registers the bus listener and
   * loads the media. With a paused player, it only resumes and ignores the new info. Otherwise, it
   * loads the new info into the existing player.
   */
  public void playFansMedia(PlayMediaInfo playMediaInfo) {
    if (playMediaInfo == null) {
      return;
    }
    if (mediaPlayer == null) {
      initPlayContainer();
      initPlayPlugin();
      // Registered once for each player that is built, so a player rebuilt after release gets a
      // listener on its new bus.
      mediaPlayer
          .getBeeEventBus()
          .register(
              null,
              new BeeEventBus.IEventListener() {
                @Override
                public boolean consumeEvent(PlayerEvent event) {
                  if (playerListener != null) {
                    dispatchPlayerEvent(event);
                  }
                  if (mediaListener != null) {
                    dispatchMediaEvent(event);
                  }
                  return false;
                }
              });
    } else if (mediaPlayer.isPaused()) {
      mediaPlayer.resume();
      return;
    }
    mediaPlayer.playFansMedia(playMediaInfo);
    mediaPlayer.setLooping(isLooping);
    // 音频时隐藏小窗控制栏的全屏按钮。
    PlayerEvent playerEvent =
        new PlayerEvent("beebus://ui/small_control_hide_full_screen");
    // Data is a Boolean that is true exactly when the info is not a video.
    playerEvent.data = !playMediaInfo.isVideo();
    mediaPlayer.getBeeEventBus().postEvent(playerEvent);
  }

  /**
   * The same bus events for a listener of the MediaSource screens, where the first frame is told
   * under each of its names.
   */
  private void dispatchMediaEvent(PlayerEvent playerEvent) {
    // Copied to a local so the whole event is handled by one listener, even if the field changes
    // meanwhile.
    PlayerListener listener = mediaListener;
    if (playerEvent.type == null || listener == null) {
      return;
    }
    // Progress is reported under both method names with the same two numbers.
    if ("beebus://playerinfo/progress_update".equals(playerEvent.type)) {
      Bundle bundle = (Bundle) playerEvent.data;
      listener.onProgress(bundle.getLong("progress"), bundle.getLong("duration"));
      listener.onProgressUpdate(bundle.getLong("progress"), bundle.getLong("duration"));
    } else if ("beebus://playerinfo/real_start".equals(playerEvent.type)) {
      // Called in this order for a real start; there is no frame-update case here, unlike in
      // dispatchPlayerEvent.
      listener.onPrepared();
      listener.onRealStart();
      listener.onRenderStart();
      listener.onFrameRendered();
    } else if ("beebus://playerinfo/play_error".equals(playerEvent.type)) {
      listener.onError((Integer) playerEvent.data, playerEvent.msg);
    } else if ("beebus://playerinfo/play_start".equals(playerEvent.type)) {
      listener.onStart();
    } else if ("beebus://playerinfo/pause".equals(playerEvent.type)) {
      listener.onPause();
    }
  }

  /**
   * Plays a source from its start: a paused player is stopped first, so the source is not just
   * resumed. A null source is ignored.
   */
  public void play(MediaSource source) {
    if (source == null) {
      return;
    }
    mediaSource = source;
    // Stopping first is needed because playFansMedia would only resume a paused player and keep
    // its old media.
    if (mediaPlayer != null && mediaPlayer.isPaused()) {
      mediaPlayer.stop();
    }
    playFansMedia(PlayMediaInfo.constructMediaInfo(source.id(), source.url(), source.isVideo()));
    // Seeking comes after the play request; a start time of 0 or less plays from the beginning,
    // while 1500 leads to seekTo(1500).
    if (source.getStartTime() > 0) {
      seekTo((int) source.getStartTime());
    }
  }

  public void play(String videoId) {
    play(MediaSource.fromVid(videoId, true));
  }

  public void start(MediaSource source) {
    play(source);
  }

  /**
   * Keeps the source; with auto-play (of the manager or the source) it starts at once, else on
   * the first resume.
   */
  public void setMediaSource(MediaSource source) {
    mediaSource = source;
    // The source must be non-null, because isAutoPlay is read from it. A source kept without
    // playing is started by resume when no player exists.
    if (autoPlay || source.isAutoPlay()) {
      play(source);
    }
  }

  public void setVideoUrl(String url) {
    setMediaSource(MediaSource.fromUrl(url, true));
  }

  public MediaSource currentMediaInfo() {
    return mediaSource;
  }

  /**
   * Moves the play view into the container of the page that is about to play.
   */
  public void attachView(MediaSource source, ViewGroup container) {
    // A null container leaves both the view and the stored container unchanged.
    if (container == null) {
      return;
    }
    if (mediaPlayer == null) {
      // The next play builds the player into this container.
      verticalContainer = container;
      return;
    }
    // A view can have only one parent, so it is removed from its old container first; Android's
    // addView throws if the child still has a parent.
    if (fansPlayView.getParent() instanceof ViewGroup) {
      ((ViewGroup) fansPlayView.getParent()).removeView(fansPlayView);
    }
    verticalContainer = container;
    container.addView(
        fansPlayView,
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * The feed position of the page whose source plays, as the list tells it.
   */
  public void setCurrentIndex(int index) {
    currentIndex = index;
  }

  /**
   * Does nothing before the first play or after release, so a seek asked for then is lost.
   */
  public void seekTo(int position) {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(position);
    }
  }

  /**
   * Ends the player and takes its view out of the container; a later play builds a new one.
   */
  public void release() {
    // Destroys the player, detaches its view, then nulls the player so playFansMedia takes the
    // build path again; the listeners and the source stay set.
    if (mediaPlayer != null) {
      mediaPlayer.destroy();
      if (fansPlayView.getParent() instanceof ViewGroup) {
        ((ViewGroup) fansPlayView.getParent()).removeView(fansPlayView);
      }
      mediaPlayer = null;
    }
  }

  /**
   * A listener of the IPlayerListener form goes to the original dispatch; any other is told the
   * same events under the MediaSource screens' names.
   */
  public FansPlayerManager setPlayerListener(PlayerListener listener) {
    // Routed by runtime type: an IPlayerListener replaces playerListener and leaves mediaListener
    // as it was.
    if (listener instanceof IPlayerListener) {
      return setPlayerListener((IPlayerListener) listener);
    }
    this.mediaListener = listener;
    return this;
  }

  public FansPlayerManager setPlayerEventListener(PlayerListener listener) {
    return setPlayerListener(listener);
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

  /**
   * With no player, falls back to playing the kept source, which builds the player; with neither a
   * player nor a source it does nothing.
   */
  public void resume() {
    if (mediaPlayer != null) {
      mediaPlayer.resume();
    } else if (mediaSource != null) {
      play(mediaSource);
    }
  }

  public void setMute(boolean mute) {
    if (mediaPlayer != null) {
      mediaPlayer.setMute(mute);
    }
  }

  public boolean isPlaying() {
    if (mediaPlayer != null) {
      return mediaPlayer.isPlaying();
    }
    return false;
  }

  /**
   * Unlike release, this keeps the player reference and leaves its view in the container.
   */
  public void destroy() {
    if (mediaPlayer != null) {
      mediaPlayer.destroy();
    }
  }

  /**
   * Returns true when it handled back by leaving full screen, so the caller should not close the
   * page.
   */
  public boolean onBackPressed() {
    if (playerModeChange.isFullScreen()) {
      playerModeChange.gotoSmall();
      return true;
    }
    return false;
  }

  /** The players the manager can build; Youku's is the one there is. */
  public enum PlayerType {
    YOUKU
  }

  /**
   * Each setter returns the builder for chaining. Several setters are aliases that write the same
   * field, and any field left unset keeps its default of null or false.
   */
  public static class Builder {

    private Activity activity;
    private ViewGroup verticalContainer;
    private ViewGroup horizontalContainer;
    private PlayerControlPlugin.Builder playerControlPluginBuilder;
    private boolean isLooping;
    private boolean autoPlay;
    private int scaleMode;

    public Builder setActivity(Activity activity) {
      this.activity = activity;
      return this;
    }

    public Builder activity(Activity activity) {
      return setActivity(activity);
    }

    /** The container the play view is shown in; the screens name it in several ways. */
    public Builder setContainer(ViewGroup container) {
      return setVerticalContainer(container);
    }

    public Builder setPlayerContainer(ViewGroup container) {
      return setVerticalContainer(container);
    }

    public Builder setVideoContainer(ViewGroup container) {
      return setVerticalContainer(container);
    }

    public Builder setSurfaceContainer(ViewGroup container) {
      return setVerticalContainer(container);
    }

    public Builder playerView(ViewGroup container) {
      return setVerticalContainer(container);
    }

    /** The view the play view goes to in full screen. */
    public Builder setRootView(ViewGroup rootView) {
      return setHorizontalContainer(rootView);
    }

    public Builder setParentView(ViewGroup parentView) {
      return setHorizontalContainer(parentView);
    }

    public Builder setFullscreenContainer(ViewGroup container) {
      return setHorizontalContainer(container);
    }

    public Builder setLoop(boolean loop) {
      return setLooping(loop);
    }

    public Builder setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
      return this;
    }

    public Builder autoPlay(boolean autoPlay) {
      return setAutoPlay(autoPlay);
    }

    /** 1 fills the container (cropping), 0 fits the video inside it. */
    public Builder setScaleMode(int scaleMode) {
      this.scaleMode = scaleMode;
      return this;
    }

    public Builder setFillScreen(boolean fillScreen) {
      // True maps to 1 and false to 0.
      return setScaleMode(fillScreen ? 1 : 0);
    }

    /**
     * A ControlBuilder is accepted where a PlayerControlPlugin.Builder is expected, so it becomes
     * the control plugin builder.
     */
    public Builder setControlBuilder(PlayerControlPlugin.ControlBuilder builder) {
      return setPlayerControlPluginBuilder(builder);
    }

    public Builder setPlayerType(PlayerType playerType) {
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

    public FansPlayerManager build() {
      FansPlayerManager manager =
          new FansPlayerManager(
              activity,
              verticalContainer,
              horizontalContainer,
              playerControlPluginBuilder,
              isLooping);
      // Set on the field after construction, because the constructor does not take it.
      manager.autoPlay = autoPlay;
      return manager;
    }
  }
}
