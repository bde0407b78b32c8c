package com.beldanex.fans.biz.codescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.SaveAlbumUtils;
import com.beldanex.fans.util.FansToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;

public enum CodeScanManager {
  INSTANCE;

  private boolean closeTakePhoto = false;
  private Timer timer;
  private static final int frequency = 3000;

  public void takePhoto(final Context context, final TextureView textureView) {
    if (closeTakePhoto) {
      return;
    }

    if (context != null && textureView != null) {
      destoryTimer();
      timer = new Timer();
      TimerTask timerTask =
          new TimerTask() {
            @Override
            public void run() {
              // The preview is read on the UI thread; only the save runs on the Timer thread.
              FutureTask<Bitmap> capture = new FutureTask<>(textureView::getBitmap);
              new Handler(Looper.getMainLooper()).post(capture);
              Bitmap bitmap;
              try {
                bitmap = capture.get();
              } catch (Exception e) {
                return;
              }
              if (SaveAlbumUtils.save2Album(context, bitmap, Bitmap.CompressFormat.PNG)) {
                FansToastUtil.showShortOk(context.getString(R.string.share_album_saved));
              }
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
