/*
 * Full-page player for one audio or video item described by the fragment arguments, which reports
 * to the caller how playback went. The arguments are parsed into a PlayMediaInfo. Inflation then
 * builds the FansPlayerManager, sets up either the video cover or the audio cover, title,
 * description and blurred background, and attaches a listener that updates the time labels or
 * hides the cover. Playback starts and pauses as the fragment becomes visible or hidden. On back,
 * mediaPlayResult becomes the activity result; it is either set earlier by an error or built from
 * whether the player is playing.
 */
package com.beldanex.fans.biz.mediadetail;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.basic.player.fans.SimplePlayerListener;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.uiwidget.FansImageView;
import com.beldanex.fans.util.FansBlurUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.StringUtil;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.util.HashMap;

public class MediaFragment extends FansUTFragment {

  /**
   * Null when the arguments could not be parsed, in which case onViewInflated leaves at once.
   */
  private PlayMediaInfo mediaInfo;
  private FansPlayerManager fansPlayerManager;
  /**
   * Once an error sets it, the value is kept; otherwise onBackPressed builds it.
   */
  private Intent mediaPlayResult;

  @Override
  public void onParseArguments(Bundle bundle) {
    super.onParseArguments(bundle);
    mediaInfo = PlayMediaInfo.constructMediaInfo(bundle);
  }

  @Override
  public void onViewInflated(View view, Bundle savedInstanceState) {
    // With no media, error -1 is recorded, which also shows a failure toast, and the page closes
    // before any manager is built, so later lifecycle calls skip the player.
    if (mediaInfo == null) {
      mediaPlayResult = constructResultForCaller(-1, getString(R.string.media_play_error));
      getActivity().onBackPressed();
      return;
    }

    view.findViewById(R.id.media_decoration)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                getActivity().onBackPressed();
              }
            });

    PlayerControlPlugin.Builder builder = new PlayerControlPlugin.Builder();
    builder
        .setControlContainer((ViewGroup) mContentView.findViewById(R.id.media_play_control_container))
        .setAlwaysShow(!mediaInfo.isVideo())
        .setBindingVisibilityView(view.findViewById(R.id.media_decoration))
        .setBizType("media_detail");
    FansPlayerManager.Builder managerBuilder = new FansPlayerManager.Builder();
    managerBuilder
        .setActivity(getActivity())
        .setVerticalContainer((ViewGroup) mContentView.findViewById(R.id.video_play_view))
        .setHorizontalContainer((ViewGroup) mContentView.findViewById(R.id.fullscreen_player_container))
        .setPlayerControlPluginBuilder(builder);

    fansPlayerManager = managerBuilder.build();

    UIUtil.setActivityNavTranslucent(getActivity());

    if (mediaInfo.isVideo()) {
      initVideoUI();
    } else {
      initAudioUI();
    }
    // Runs last, because it registers on the manager built above.
    iniPlayerEvent();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  public void initAudioUI() {
    ViewStub viewStub = (ViewStub) mContentView.findViewById(R.id.media_audio_vs);
    // Null if the stub was already inflated, since inflating replaces the stub in the hierarchy.
    if (viewStub != null) {
      View stubInflate = viewStub.inflate();
      if (stubInflate != null) {
        initAudioCover(stubInflate);
        initAudioInfo(stubInflate);
      }
    }
  }

  private void iniPlayerEvent() {
    TextView progressView = null;
    TextView durationView = null;
    FansImageView mediaCover = null;
    // Video gets only the cover to hide and audio gets only the time labels, so each callback
    // below acts for one kind of media.
    if (mediaInfo.isVideo()) {
      mediaCover = (FansImageView) mContentView.findViewById(R.id.media_cover);
    } else {
      progressView = (TextView) mContentView.findViewById(R.id.media_time_progress);
      durationView = (TextView) mContentView.findViewById(R.id.media_time_duration);
    }
    // Copied into effectively final locals so the anonymous listener can capture them.
    TextView finalProgressView = progressView;
    TextView finalDurationView = durationView;
    FansImageView finalMediaCover = mediaCover;
    fansPlayerManager.setPlayerListener(
        new SimplePlayerListener() {
          // Per-listener flag, so the duration label is written only on the first progress update
          // while the progress label changes each time.
          boolean hasSetDuration;

          @Override
          public void onProgressUpdate(long progress, long duration) {
            if (finalProgressView != null) {
              // Posting to the view runs the text changes on its UI thread.
              finalProgressView.post(
                  () -> {
                    if (!hasSetDuration) {
                      finalDurationView.setText("/" + StringUtil.formatTimeShowInfo(duration));
                      hasSetDuration = true;
                    }
                    finalProgressView.setText(StringUtil.formatTimeShowInfo(progress));
                  });
            }
          }

          @Override
          public void onFrameHasUpdate() {
            if (finalMediaCover != null) {
              finalMediaCover.post(
                  () -> {
                    finalMediaCover.setVisibility(View.GONE);
                  });
            }
          }

          @Override
          public void onRealStart() {}

          @Override
          public void onError(int errorCode, String errorMessage) {
            // Stores error -1, which onBackPressed then returns instead of checking the playing
            // state; constructResultForCaller also shows the failure toast.
            mediaPlayResult =
                constructResultForCaller(-1, MediaFragment.this.getString(R.string.media_play_error));
          }
        });
  }

  public void initAudioInfo(View view) {
    TextView titleTextView = (TextView) view.findViewById(R.id.media_title);
    titleTextView.setText(mediaInfo.getTitle());
    TextView content = (TextView) view.findViewById(R.id.media_desc);
    content.setText(mediaInfo.getContent());
  }

  public void initAudioCover(View audioContainer) {
    // With no cover URL, neither the cover image nor the blurred background is shown.
    if (TextUtils.isEmpty(mediaInfo.getCoverUrl())) {
      return;
    }
    ImageUtils.INSTANCE.loadImage(
        mediaInfo.getCoverUrl(),
        new APImageDownLoadCallback() {
          @Override
          public void onProcess(String s, int i) {}

          @Override
          public void onSucc(APImageDownloadRsp rsp) {
            audioContainer.post(
                () -> {
                  Bitmap bitmap = BitmapFactory.decodeByteArray(rsp.imageData, 0, rsp.imageData.length);
                  FansImageView cover = (FansImageView) audioContainer.findViewById(R.id.media_cover);
                  cover.setImageBitmap(bitmap);
                  // 后台生成全屏模糊背景，完成后淡入显示。
                  ThreadExecutor.getInstance()
                      .submit(
                          () -> {
                            // The blurred copy is sized to the screen and made on a background
                            // executor; only a non-null result is posted back and shown.
                            Bitmap blurBitmap =
                                FansBlurUtil.fillBlur(
                                    bitmap,
                                    40,
                                    UIUtil.getScreenWidth(getContext()),
                                    UIUtil.getScreenHeight(getContext()));
                            if (blurBitmap != null) {
                              mContentView.post(
                                  () -> {
                                    FansImageView bgImage =
                                        (FansImageView) mContentView.findViewById(R.id.media_bg);
                                    bgImage.setImageBitmap(blurBitmap);
                                    bgImage.setVisibility(View.VISIBLE);
                                    bgImage.setImageAlpha(0);
                                    ValueAnimator valueAnimator = new ValueAnimator();
                                    valueAnimator.addUpdateListener(
                                        new ValueAnimator.AnimatorUpdateListener() {
                                          @Override
                                          public void onAnimationUpdate(
                                              ValueAnimator valueAnimator) {
                                            // setIntValues below makes getAnimatedValue return an
                                            // Integer, so this cast holds while the alpha runs
                                            // from 0 to 255 over 200 ms.
                                            bgImage.setImageAlpha(
                                                (Integer) valueAnimator.getAnimatedValue());
                                          }
                                        });
                                    valueAnimator.setDuration(200L);
                                    valueAnimator.setIntValues(0, 255);
                                    valueAnimator.start();
                                  });
                            }
                          });
                });
          }

          @Override
          public void onError(APImageDownloadRsp rsp, Exception e) {
            // A missing cover leaves the page without it; the audio plays on and the result stays
            // the playback's own.
          }
        });
  }

  public void initVideoUI() {
    // Without a first-frame URL the cover is not made visible here, though the first-frame
    // callback still hides it.
    if (TextUtils.isEmpty(mediaInfo.getFirstFrameUrl())) {
      return;
    }
    FansImageView cover = (FansImageView) mContentView.findViewById(R.id.media_cover);
    cover.setVisibility(View.VISIBLE);
    cover.setImageUrl(mediaInfo.getFirstFrameUrl());
  }

  @Override
  public int getLayoutResId() {
    return R.layout.media_play_main;
  }

  @Override
  public void onDestroy() {
    if (fansPlayerManager != null) {
      fansPlayerManager.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onBackPressed() {
    // An error result already set is kept. Otherwise a playing player gives error 0 with OK, and
    // any other state gives error 12 with a fixed message.
    if (mediaPlayResult == null) {
      mediaPlayResult = new Intent();
      if (fansPlayerManager != null && fansPlayerManager.isPlaying()) {
        mediaPlayResult.putExtra("error", 0);
        mediaPlayResult.putExtra("errorMessage", "OK");
      } else {
        mediaPlayResult.putExtra("errorMessage", "媒体未起播");
        mediaPlayResult.putExtra("error", 12);
      }
    }
    getActivity()
        .setResult(mediaPlayResult.getIntExtra("error", 0), mediaPlayResult);
    return super.onBackPressed();
  }

  public Intent constructResultForCaller(int error, String errorMessage) {
    Intent intent = new Intent();
    intent.putExtra("error", error);
    intent.putExtra("errorMessage", errorMessage);
    // Only -1 shows the failure toast; other codes only fill the intent.
    if (error == -1) {
      FansToastUtil.showBizFailed(getString(R.string.media_play_error));
    }
    return intent;
  }

  @Override
  public boolean isTrackPage() {
    return true;
  }

  @Override
  public String getPageSpmId() {
    // Video and audio report different page ids; with no media the base class decides.
    if (mediaInfo != null) {
      if (mediaInfo.isVideo()) {
        return "a2811.b35327";
      }
      return "a2811.b35326";
    }
    return super.getPageSpmId();
  }

  @Override
  public HashMap<String, String> getExtParam() {
    HashMap<String, String> hashMap = super.getExtParam();
    // Adds the media's extra tracking parameters to the base map, or uses them as the map when the
    // base returns null; the result can still be null.
    if (hashMap != null) {
      if (mediaInfo != null && mediaInfo.getExtraUTInfo() != null) {
        hashMap.putAll(mediaInfo.getExtraUTInfo());
      }
    } else if (mediaInfo != null) {
      hashMap = mediaInfo.getExtraUTInfo();
    }
    return hashMap;
  }

  @Override
  public void onFragmentVisibleChange(boolean isVisibleToUser) {
    super.onFragmentVisibleChange(isVisibleToUser);
    if (fansPlayerManager != null) {
      if (isVisibleToUser) {
        // playFansMedia builds the player on the first call and, on later calls, resumes it if it
        // is paused.
        fansPlayerManager.playFansMedia(mediaInfo);
      } else {
        fansPlayerManager.pause();
      }
    }
  }
}
