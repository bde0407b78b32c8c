/*
 * Plays a video through MediaPlayer into a GL texture that native code samples. Load creates the
 * player, starts asynchronous preparation, and creates a texture with a SurfaceTexture as the
 * player's output. Setters called before preparation store preferred values; onPrepared applies
 * them, marks the player prepared and calls OnLoadingComplete with the user handle given to Load.
 * onFrameAvailable sets a flag under this object's lock, and Update, called with the GL context
 * current, reconciles play or pause with _prefer_play, latches a pending frame and returns the
 * texture name plus four transform entries as scaled integers.
 */
package com.netease.insightar.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

import com.netease.insightar.base.util.Logger2;

import java.io.IOException;

public class VideoPlayer
    implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

  private static final String TAG = VideoPlayer.class.getSimpleName();

  /**
   * Receives the 4x4 column-major transform of the latest frame; indices 0 and 5 hold the x and y
   * scale, 12 and 13 the translation.
   */
  private float _st_matrix[];
  /**
   * Reused array returned by every Update call: texture name, then st_matrix entries 0, 5, 12 and
   * 13 multiplied by FLOAT_TO_INT.
   */
  private int _update_return[];
  private MediaPlayer _media_player;
  private SurfaceTexture _surface;
  private boolean _update_surface;
  private int _texture;
  private String _url;
  private boolean _prepared;
  /**
   * The _prefer fields hold requested state applied by onPrepared; _prefer_play is also enforced
   * on every Update.
   */
  private boolean _prefer_play;
  private double _prefer_time;
  private float _prefer_volume;
  private float _prefer_speed;
  private boolean _prefer_loop;
  private long _user;

  public VideoPlayer() {
    _st_matrix = new float[16];
    _update_return = new int[5];

    _update_return[0] = 0;
    _update_return[1] = FLOAT_TO_INT;
    _update_return[2] = FLOAT_TO_INT;
    _update_return[3] = 0;
    _update_return[4] = 0;

    _media_player = null;
    _surface = null;

    _update_surface = false;
    _texture = 0;

    _prefer_play = false;
    _prefer_time = 0.0;
    _prefer_volume = 1.0f;
    _prefer_speed = 1.0f;
    _prefer_loop = false;
    _user = 0;
  }

  /**
   * Fixed-point scale for passing floats as ints, e.g. 0.5 becomes 50000 and -1.0 becomes -100000,
   * truncated toward zero.
   */
  private static final int FLOAT_TO_INT = 100000;

  public double GetDuration() {
    if (_media_player == null || !_prepared) {
      return 0.0;
    }
    // Milliseconds converted to seconds, e.g. 12500 gives 12.5.
    return (double) _media_player.getDuration() / 1000;
  }

  public int GetError() {
    return 0;
  }

  public int GetFormat() {
    return 0;
  }

  public int GetHeight() {
    if (_media_player == null) {
      return 0;
    }
    if (!_prepared) {
      return 0;
    }
    return _media_player.getVideoHeight();
  }

  public boolean GetLoop() {
    if (_media_player == null) {
      return false;
    }
    if (!_prepared) {
      // Before preparation, the stored preference is reported instead of the player's state.
      return _prefer_loop;
    }
    return _media_player.isLooping();
  }

  public float GetSpeed() {
    float ret;
    // Playback speed control needs API 23; below that 1.0 is reported.
    if (Build.VERSION.SDK_INT < 23) {
      ret = 1.0f;
    } else {
      if (_media_player == null) {
        ret = 1.0f;
      } else if (!_prepared) {
        ret = 1.0f;
      } else {
        ret = _media_player.getPlaybackParams().getSpeed();
      }
    }
    return ret;
  }

  public int GetTarget() {
    return 0x8D65;
  }

  public double GetTime() {
    if (_media_player == null || !_prepared) {
      return 0.0;
    }
    return (double) _media_player.getCurrentPosition() / 1000.0;
  }

  public int GetWidth() {
    if (_media_player == null) {
      return 0;
    }
    if (!_prepared) {
      return 0;
    }
    return _media_player.getVideoWidth();
  }

  public boolean IsPlaying() {
    if (_media_player == null || !_prepared) {
      return false;
    }
    return _media_player.isPlaying();
  }

  public boolean IsReady() {
    if (_media_player == null || !_prepared) {
      return false;
    }
    return _prepared;
  }

  /**
   * Must be called with a GL context current, because it generates the texture. The player is
   * created once and reused; listeners are set before prepareAsync so onPrepared can fire.
   */
  public boolean Load(String url, boolean play, double time, long user) {
    _url = url;
    _prepared = false;
    _prefer_play = play;
    _prefer_time = time;
    _user = user;

    if (_media_player == null) {
      _media_player = new MediaPlayer();
    }
    _media_player.setOnPreparedListener(this);
    _media_player.setOnCompletionListener(this);
    _media_player.setOnErrorListener(this);

    try {
      // If setDataSource throws an IOException, the player is released and dropped and Load
      // returns false. Other exceptions are passed on.
      _media_player.setDataSource(url);
      _media_player.prepareAsync();
    } catch (IOException e) {
      _media_player.release();
      _media_player = null;
      return false;
    }

    // Clears any frame flag left over from an earlier load before the new SurfaceTexture starts
    // delivering frames.
    synchronized (this) {
      _update_surface = false;
    }
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    _texture = textures[0];
    _surface = new SurfaceTexture(_texture);
    _surface.setOnFrameAvailableListener(this);
    Surface surface = new Surface(_surface);

    _media_player.setSurface(surface);
    surface.release();

    return true;
  }

  public void Pause() {
    _prefer_play = false;

    if (_media_player == null || !_prepared) {
      return;
    }

    if (_media_player.isPlaying()) {
      _media_player.pause();
    }
  }

  public boolean Play() {
    _prefer_play = true;

    if (_media_player == null || !_prepared) {
      return false;
    }

    _media_player.start();

    return true;
  }

  public boolean Reload() {
    this.Unload();
    // Reload always requests playback from 0 s, reusing the stored url and user handle.
    return this.Load(_url, true, 0.0, _user);
  }

  public boolean SetLoop(boolean loop) {
    if (_media_player == null) {
      return false;
    }
    // With no player, the value is neither stored nor applied; before preparation it is stored and
    // false is returned, so false does not mean the request was lost.
    if (!_prepared) {
      _prefer_loop = loop;
      return false;
    }

    _media_player.setLooping(loop);
    return true;
  }

  public boolean SetSpeed(float speed) {
    if (Build.VERSION.SDK_INT < 23) {
      return false;
    }
    if (_media_player == null) {
      return false;
    }
    if (!_prepared) {
      _prefer_speed = speed;
      return false;
    }

    _media_player.setPlaybackParams(_media_player.getPlaybackParams().setSpeed(speed));
    return true;
  }

  public void SetTime(double time) {
    if (_media_player == null) {
      return;
    }
    if (!_prepared) {
      _prefer_time = time;
      return;
    }

    // Seconds to milliseconds, truncated: 1.2345 s seeks to 1234 ms.
    _media_player.seekTo((int) (time * 1000));
  }

  public boolean SetVolume(float volume) {
    if (_media_player == null) {
      return false;
    }
    if (!_prepared) {
      _prefer_volume = volume;
      return false;
    }

    _media_player.setVolume(volume, volume);
    return true;
  }

  public void Unload() {
    // _prepared is cleared first so getters fall back to defaults, and the frame flag is cleared
    // under the lock so Update does not latch a surface that is about to be released.
    _prepared = false;

    synchronized (this) {
      _update_surface = false;
    }

    if (_media_player == null) {
      return;
    }
    _media_player.stop();

    _surface.release();
    _surface = null;
    if (_texture != 0) {
      int[] textures = new int[1];
      textures[0] = _texture;
      GLES20.glDeleteTextures(1, textures, 0);
      _texture = 0;
    }

    _media_player.release();
    _media_player = null;
  }

  /**
   * Must run on the GL thread, since updateTexImage writes the texture. Play state is reconciled
   * only when prepared, but a pending frame is latched regardless.
   */
  public int[] Update() {
    if (_media_player == null || !_prepared) {
    } else {
      boolean perfer_play = _prefer_play;
      boolean playing = _media_player.isPlaying();
      if (perfer_play) {
        if (!playing) {
          _media_player.start();
        }
      } else {
        if (playing) {
          _media_player.pause();
        }
      }
    }

    synchronized (this) {
      if (_update_surface) {
        _surface.updateTexImage();
        _surface.getTransformMatrix(_st_matrix);
        _update_surface = false;
      }
    }
    _update_return[0] = _texture;
    _update_return[1] = (int) (_st_matrix[0] * FLOAT_TO_INT);
    _update_return[2] = (int) (_st_matrix[5] * FLOAT_TO_INT);
    _update_return[3] = (int) (_st_matrix[12] * FLOAT_TO_INT);
    _update_return[4] = (int) (_st_matrix[13] * FLOAT_TO_INT);
    // The same array instance is returned each time, so the caller's copy is overwritten by the
    // next call.
    return _update_return;
  }

  @Override
  public synchronized void onCompletion(MediaPlayer player) {
    // When a non-looping video ends, _prefer_play is cleared so Update will not restart it, and
    // playback rewinds to 0.
    if (!player.isLooping()) {
      _prefer_play = false;
      if (player.isPlaying()) {
        player.pause();
      }
      player.seekTo(0);
    }
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    Logger2.warn(TAG, "VideoPlayer: onError  " + what + " " + extra);
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public synchronized void onFrameAvailable(SurfaceTexture surface) {
    _update_surface = true;
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    if (_prefer_loop) {
      _media_player.setLooping(_prefer_loop);
    }

    // Only values that differ from the defaults are applied; a preferred time of 0 needs no seek.
    if (0.0 != _prefer_time) {
      _media_player.seekTo((int) (_prefer_time * 1000));
    }

    if (1.0f != _prefer_volume) {
      _media_player.setVolume(_prefer_volume, _prefer_volume);
    }

    if (1.0f != _prefer_speed) {
      if (Build.VERSION.SDK_INT >= 23) {
        _media_player.setPlaybackParams(_media_player.getPlaybackParams().setSpeed(_prefer_speed));
      }
    }

    // _prepared is set before the native callback, so getters called from OnLoadingComplete see
    // the prepared player.
    _prepared = true;

    this.OnLoadingComplete(_user);
  }

  private native boolean OnLoadingComplete(long user);

  public class MediaPlayerState {
    private boolean isPlayerPrepared;
    private MediaPlayer mMediaPlayer;
    private String mediaUrl;
  }
}
