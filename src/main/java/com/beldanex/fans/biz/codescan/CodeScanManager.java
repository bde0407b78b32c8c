/*
 * Singleton holding at most one java.util.Timer that saves a snapshot of a texture view every 3000
 * ms after a 1000 ms delay. takePhoto replaces any running timer, and destoryTimer cancels it.
 */
package com.beldanex.fans.biz.codescan;

import android.content.Context;
import android.view.TextureView;

import com.beldanex.fans.biz.scan.ScanManager;

import java.util.Timer;
import java.util.TimerTask;

public enum CodeScanManager {
  INSTANCE;

  private boolean closeTakePhoto = false;
  private Timer timer;
  private static final int frequency = 3000;

  public void takePhoto(final Context context, final TextureView textureView) {
    if (closeTakePhoto) {
      return;
    }

    // Null arguments leave any existing timer running.
    if (context != null && textureView != null) {
      destoryTimer();
      timer = new Timer();
      TimerTask timerTask =
          new TimerTask() {
            @Override
            public void run() {
              // Runs on the Timer's own background thread, not the UI thread.
              ScanManager.saveSnapshot(context, textureView);
            }
          };
      timer.schedule(timerTask, 1000, frequency);
    }
  }

  public void destoryTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
