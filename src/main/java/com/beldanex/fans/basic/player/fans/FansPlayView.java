/*
 * Plays one media item at a time through the inherited player and republishes player callbacks as
 * PlayerEvent objects on a bus owned by the view. A static block sets the local cache path and
 * size when the class first loads. Each constructor then wires the progress, video size, real
 * start, error, info and click callbacks into events. playFansMedia stops a previously played
 * item, starts looping playback of the new URL and posts play_start. Surface texture callbacks run
 * the inherited handling first and are then forwarded to an optional external listener.
 */
package com.beldanex.fans.basic.player.fans;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.TextureView;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.player.util.LocalPathProxy;
import com.alipay.player.util.TLogUtilNative;
import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.event.PlayerEvent;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.player.mpaas.YouKuPlayViewImpl;
import com.beldanex.fans.basic.util.BaseUtil;

public class FansPlayView extends YouKuPlayViewImpl {

  static {
    // Runs once when the class is first loaded, so the cache settings are in place before any
    // instance can start playback.
    initPlayerConfig();
  }

  private static void initPlayerConfig() {
    try {

      //初始化本地cache路径
      LocalPathProxy.getInstance().setLocalStoragePath(BaseUtil.getBaseContext().getCacheDir().getAbsolutePath());

      // getAvailableBytes returns a byte count for the data partition, and that count is passed
      // unchanged as the storage size.
      StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
      long megAvailable = statFs.getAvailableBytes();
      LocalPathProxy.getInstance().setLocalStorageSize(megAvailable);
    } catch (Throwable e) {
      TLogUtilNative.aliplayerLog(android.util.Log.getStackTraceString(e));
    }
  }

  public FansPlayView(Context context) {
    this(context, null);
  }

  /**
   * attrs is ignored. Both constructors end here, so every instance registers its player listeners
   * exactly once.
   */
  public FansPlayView(Context context, AttributeSet attrs) {
    super(context);
    initListener();
  }

  /**
   * Each view has its own bus. Plugins reach it through getBeeEventBus and register for event
   * types on it.
   */
  protected BeeEventBus beeEventBus = new BeeEventBus();

  /**
   * Zero means the duration has not been fetched yet. It is filled on the first progress callback.
   */
  protected long videoDuration = 0;

  protected TextureView.SurfaceTextureListener textureListener;

  protected PlayMediaInfo currentMediaInfo;

  public FansPlayView setFansTextureListener(TextureView.SurfaceTextureListener textureListener) {
    this.textureListener = textureListener;
    return this;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    super.onSurfaceTextureAvailable(surfaceTexture, width, height);
    // mStarted is inherited. If playback started before the surface existed, the new texture is
    // attached now.
    if (mStarted) {
      updateSurfaceTexture();
    }
    if (textureListener != null) {
      textureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    super.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    if (textureListener != null) {
      textureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // The inherited handler is not called here. Returning false tells TextureView not to release
    // the SurfaceTexture itself.
    releaseGL();
    if (textureListener != null) {
      textureListener.onSurfaceTextureDestroyed(surfaceTexture);
    }
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    super.onSurfaceTextureUpdated(surfaceTexture);
    if (textureListener != null) {
      textureListener.onSurfaceTextureUpdated(surfaceTexture);
    }
  }

  private void initListener() {
    setOnProgressUpdateListener(sec -> {
      // The duration is fetched lazily. If the player still reports 0, it is fetched again on the
      // next tick.
      if (videoDuration == 0) {
        videoDuration = getDuration();
      }

      // The progress event carries a Bundle with "progress", the callback value, and "duration",
      // the cached value.
      PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/progress_update");
      Bundle progressBundle = new Bundle();
      playerEvent.data = progressBundle;
      progressBundle.putLong("progress", sec);
      progressBundle.putLong("duration", videoDuration);

      beeEventBus.postEvent(playerEvent);

    });

    setOnVideoSizeChangedListener((width, height, extras) -> {

      // The extras argument is dropped; only width and height reach subscribers.
      PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/video_size_changed");
      Bundle sizeBundle = new Bundle();
      playerEvent.data = sizeBundle;
      sizeBundle.putInt("width", width);
      sizeBundle.putInt("height", height);


      beeEventBus.postEvent(playerEvent);

    });

    setRealStartListener((what, extra) -> {
      //real start
      PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/real_start");
      beeEventBus.postEvent(playerEvent);
    });

    setOnErrorListener((errorCode, msg) -> {
      PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/play_error");
      playerEvent.msg = msg;
      // For errors, msg holds the player message and data holds the raw error code.
      playerEvent.data = errorCode;//error code
      beeEventBus.postEvent(playerEvent);
    });

    setOnInfoListener((what, extras) -> {
      // Only info code 1024 is turned into an event. Returning false passes every code on
      // unchanged.
      if(what == 1024){
        PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/play_frame_update");
        beeEventBus.postEvent(playerEvent);
      }
      return false;
    });

    // A tap on the view posts the same frame-update event type as info code 1024.
    setOnClickListener(view -> {
      PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/play_frame_update");
      beeEventBus.postEvent(playerEvent);
    });
  }

  public BeeEventBus getBeeEventBus() {
    return beeEventBus;
  }

  public PlayMediaInfo getCurrentMediaInfo() {
    return currentMediaInfo;
  }

  public void destroy() {
    // Clears keep-screen-on before the inherited release, so the screen can sleep once playback is
    // torn down.
    setKeepScreenOn(false);
    super.handleRelease();
  }

  public void playFansMedia(PlayMediaInfo mediaInfo) {
    // The player is stopped only when an item was played before. On the first call there is
    // nothing to stop.
    if (currentMediaInfo != null) {
      stop();
    }
    setKeepScreenOn(true);
    this.currentMediaInfo = mediaInfo;
    VideoPlayParams videoPlayParams = new VideoPlayParams();
    // The media URL itself is used as the video id, with the business id fixed to "fans" and audio
    // on.
    videoPlayParams.mVideoId = mediaInfo.getMediaUrl();
    videoPlayParams.mBizId = "fans";
    videoPlayParams.mEnableAudio = true;
    // Every item is set to loop before start.
    setLooping(true);
    setVideoParams(videoPlayParams);
    start();

    // Posted after start() returns. Its data is the same PlayMediaInfo that is stored as
    // currentMediaInfo.
    PlayerEvent playerEvent = new PlayerEvent("beebus://playerinfo/play_start");
    playerEvent.data = mediaInfo;
    beeEventBus.postEvent(playerEvent);
  }

}
