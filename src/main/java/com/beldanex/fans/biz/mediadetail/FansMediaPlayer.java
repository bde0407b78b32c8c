/*
 * Playback contract that the manager drives: load a PlayMediaInfo, control it with resume, pause,
 * stop, seek, mute and looping, read its state, and listen on its BeeEventBus for player events.
 */
package com.beldanex.fans.biz.mediadetail;

import android.view.View;

import com.beldanex.fans.basic.player.event.BeeEventBus;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;

public interface FansMediaPlayer {

  void playFansMedia(PlayMediaInfo playMediaInfo);

  void resume();

  void pause();

  void stop();

  void destroy();

  View getPlayView();

  boolean isPaused();

  boolean isPlaying();

  int getDuration();

  BeeEventBus getBeeEventBus();

  PlayMediaInfo getCurrentPlayMediaInfo();

  void setLooping(boolean looping);

  void setMute(boolean mute);

  void seekTo(long position);
}
