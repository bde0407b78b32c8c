/*
 * A view form of the floating player that inflates the same layout as the floating fragment and
 * builds a looping FansPlayerManager into its play view. The owner sets an id with setVid, calls
 * play to start and stop to end, and receives exit taps through ExitCallback; the view closes
 * nothing itself. After stop the manager is gone, so later play calls do nothing.
 */
package com.beldanex.fans.biz.mediadetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;

public class FloatVideoView extends ConstraintLayout {

  private RelativeLayout exitRl;
  private FansPlayerManager playerManager;

  private RelativeLayout containerRl;

  private String vid;
  private ExitCallback callback;

  public FloatVideoView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {

    View rootView = LayoutInflater.from(context).inflate(R.layout.fans_float_video_layout, this);


    this.containerRl = (RelativeLayout) rootView.findViewById(R.id.float_video_container_dv);
    PlayerControlPlugin.Builder builder = new PlayerControlPlugin.Builder();
    builder
        .setControlContainer((ViewGroup) rootView.findViewById(R.id.floating_video_control_container))
        .setBindingVisibilityView(rootView.findViewById(R.id.floating_video_exit_rl));

    FansPlayerManager.Builder managerBuilder = new FansPlayerManager.Builder();
    // Made not focusable, so the play view does not take key focus inside the floating window.
    rootView.findViewById(R.id.floating_video_play_view).setFocusable(false);

    managerBuilder
        .setVerticalContainer((ViewGroup) rootView.findViewById(R.id.floating_video_play_view))
        .setHorizontalContainer((ViewGroup) rootView.findViewById(R.id.floating_video_play_view))
        .setPlayerControlPluginBuilder(builder)
        .setLooping(true);

    playerManager = managerBuilder.build();

    exitRl = (RelativeLayout) rootView.findViewById(R.id.floating_video_exit_rl);

    // With no callback set, a tap on exit does nothing.
    exitRl.setOnClickListener(
        v -> {
          if (callback != null) {
            callback.onExit();
          }
        });

  }

  public void setVid(String vid) {
    this.vid = vid;
  }

  public void play() {
    // An empty or null id, or a view that has already been stopped, skips playback.
    if (!TextUtils.isEmpty(vid) && playerManager != null) {
      PlayMediaInfo playMediaInfo = PlayMediaInfo.constructNoUiAudioInfo(vid);
      playerManager.playFansMedia(playMediaInfo);
    }
  }

  public void stop() {

    if (playerManager != null) {
      playerManager.stop();
      playerManager.destroy();
      // Nulling the manager makes stop one-shot: a second stop does nothing, and play is refused
      // from then on.
      playerManager = null;
    }

  }

  public void setExitCallback(ExitCallback callback) {
    this.callback = callback;
  }

  @FunctionalInterface
  public interface ExitCallback {
    void onExit();
  }
}
