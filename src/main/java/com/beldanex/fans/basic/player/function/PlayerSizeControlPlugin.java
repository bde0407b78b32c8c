/*
 * Resizes a FansPlayView so the video keeps its aspect ratio inside either a small or a
 * full-screen box. The plugin registers on the view's bus for video size and screen mode events.
 * It stores the video size and ratio, then recomputes the view's layout size, viewport and render
 * cut mode. initViewSize must be called before the first size event, otherwise the small box is 0
 * by 0 and the view collapses to that size.
 */
package com.beldanex.fans.basic.player.function;

import android.os.Bundle;

import com.beldanex.fans.basic.player.event.PlayerEvent;
import com.beldanex.fans.basic.player.fans.FansPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频尺寸调整
 */
public class PlayerSizeControlPlugin extends BasePlugin {


  /**
   * These stay zero until the first video_size_changed event. Screen mode changes are ignored
   * while either dimension is zero.
   */
  protected float videoWidth = 0;
  protected float videoHeight = 0;
  protected float widthHeightRatio = 0;
  public static float VERTICAL_VIDEO_MASK = 0.5625f;

  protected FansPlayView fansPlayView;

  protected float smallWidth;
  protected float smallHeight;
  protected float fullWidth;
  protected float fullHeight;

  /**
   * 初始化 view 的信息
   */
  public void initViewSize(int smallWidth, int smallHeight, int fullWidth, int fullHeight) {
    this.smallWidth = smallWidth;
    this.smallHeight = smallHeight;
    this.fullWidth = fullWidth;
    this.fullHeight = fullHeight;
  }


  /**
   * 配置视频尺寸
   */
  public PlayerSizeControlPlugin(FansPlayView fansPlayView) {
    this.fansPlayView = fansPlayView;
    List<String> eventTypes = new ArrayList<>();
    eventTypes.add("beebus://playerinfo/video_size_changed");
    eventTypes.add("beebus://ui/screen_mode_changed");
    // The bus routes both registered event types to consumeEvent.
    fansPlayView.getBeeEventBus().register(eventTypes, this);
  }


  @Override
  public boolean consumeEvent(PlayerEvent playerEvent) {
    switch (playerEvent.type) {
      case "beebus://playerinfo/video_size_changed":
        if (playerEvent.data != null && playerEvent.data instanceof Bundle) {
          Bundle sizeBundle = (Bundle) playerEvent.data;
          videoWidth = sizeBundle.getInt("width");
          videoHeight = sizeBundle.getInt("height");
          // Float division never throws. A zero height gives Infinity, and 0/0 gives NaN. Example:
          // 1920 by 1080 gives about 1.778.
          widthHeightRatio = 1.0f * videoWidth / videoHeight;
          adjustViewSize(smallWidth, smallHeight, videoWidth, videoHeight);
        }
        break;

      case "beebus://ui/screen_mode_changed":
        // The data must be a Boolean, with true choosing the full box. Any other payload is
        // ignored.
        if (videoHeight != 0 && videoWidth != 0 && playerEvent.data instanceof Boolean) {
          boolean isFull = (Boolean) playerEvent.data;
          if (isFull) {
            adjustViewSize(fullWidth, fullHeight, videoWidth, videoHeight);
          } else {
            adjustViewSize(smallWidth, smallHeight, videoWidth, videoHeight);
          }
        }
        break;
    }

    return false;
  }


  /**
   * The fit uses the stored widthHeightRatio field and always mode 0.
   */
  public void adjustViewSize(float toWidth, float toHeight, float videoWidth, float videoHeight) {
    resize(0, this.widthHeightRatio, toWidth, toHeight);
  }


  private void resize(int mode, float widthHeightRatio, float viewWidth, float viewHeight) {
    int targetWidth = (int) viewWidth;
    int targetHeight = (int) viewHeight;
    float viewRatio = viewWidth / viewHeight;
    // scaleRatio is positive when the video is wider than the box. Example: a 1080 by 1920 box
    // (ratio 0.5625) and a 2:1 video give height round(1080/2)=540. A 1920 by 1080 box and a 4:3
    // video give width round(1080*1.333)=1440.
    float scaleRatio = widthHeightRatio / viewRatio - 1;
    if (mode == 0) {
      // A ratio of 0, meaning no size is known yet, leaves the full box size.
      if (widthHeightRatio != 0) {
        if (scaleRatio > 0) {
          targetHeight = Math.round(targetWidth / widthHeightRatio);
        } else {
          targetWidth = Math.round(targetHeight * widthHeightRatio);
        }
      }
      // Odd sizes are lowered by one so both are even. For example, 1081 becomes 1080.
      if (targetWidth % 2 == 1) {
        targetWidth--;
      }
      if (targetHeight % 2 == 1) {
        targetHeight--;
      }
    }
    // Rotation and translation are reset to 0 on every resize.
    requestLayout(targetWidth, targetHeight, 0, 0);
    requestCutMode(mode, 0);
  }

  private void requestCutMode(int mode, int subMode) {
    float yuvWidthRatio = 0.5f;
    float yuvHeightRatio = 0;
    int yeCutMode = 0;
    // Mode 0 maps to cut mode 0 with both ratios 0. Mode 2 maps to cut mode 1 with height ratio
    // 0.5. Mode 3 maps to cut mode 2, keeping width ratio 0.5. Mode 5 maps to 6. Any other mode
    // maps to 0 with both ratios 0.
    if (mode == 0 || mode == 1 || (mode == 4 && subMode == 0)) {
      yuvWidthRatio = 0;
      yuvHeightRatio = 0;
      yeCutMode = 0;
    } else if (mode == 2 || (mode == 4 && subMode == 2)) {
      yuvWidthRatio = 0f;
      yuvHeightRatio = 0.5f;
      yeCutMode = 1;
    } else if (mode == 3 || (mode == 4 && subMode == 1)) {
      yeCutMode = 2;
    } else {
      if (mode == 5) {
        yeCutMode = 6;
      }
      yuvWidthRatio = 0;
    }
    fansPlayView.setVideoRendCutMode(yeCutMode, yuvWidthRatio, yuvHeightRatio);
  }


  private void requestLayout(int viewWidth, int viewHeight, float videoRotation, float textureViewTransX) {
    fansPlayView.setRotation(videoRotation);
    fansPlayView.setTranslationX(textureViewTransX);
    // The view must already have LayoutParams; otherwise getLayoutParams returns null and this
    // throws.
    fansPlayView.getLayoutParams().width = viewWidth;
    fansPlayView.getLayoutParams().height = viewHeight;
    fansPlayView.requestLayout();
    // The viewport is regenerated with the same even dimensions that were just set on the layout
    // params.
    fansPlayView.generateViewport(viewWidth, viewHeight);
  }
}
