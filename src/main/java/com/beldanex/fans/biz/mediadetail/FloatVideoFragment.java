/*
 * Plays one looping item, named by an id in the host activity's intent extras, inside a draggable
 * floating window. On inflation it builds a FansPlayerManager that uses the same view for its
 * small and full-screen containers and ties its control bar to the exit button. It then starts
 * playback if extras exist. The exit button finishes the activity, pausing the fragment pauses
 * playback, and destroying it stops and destroys the player.
 */
package com.beldanex.fans.biz.mediadetail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.uiwidget.FansDragView;

public class FloatVideoFragment extends FansUTFragment {

  private FansDragView fansDragView;
  private FansPlayerManager playerManager;
  private RelativeLayout exitRl;

  private String vid;

  @Override
  public void onViewInflated(View view, Bundle bundle) {
    fansDragView = (FansDragView) mContentView.findViewById(R.id.float_video_container_dv);
    fansDragView.setParentView(view);

    PlayerControlPlugin.Builder builder = new PlayerControlPlugin.Builder();
    builder
        .setControlContainer((ViewGroup) mContentView.findViewById(R.id.floating_video_control_container))
        .setBindingVisibilityView(mContentView.findViewById(R.id.floating_video_exit_rl));

    FansPlayerManager.Builder managerBuilder = new FansPlayerManager.Builder();
    managerBuilder
        .setActivity(requireActivity())
        .setVerticalContainer((ViewGroup) mContentView.findViewById(R.id.floating_video_play_view))
        .setHorizontalContainer((ViewGroup) mContentView.findViewById(R.id.floating_video_play_view))
        .setPlayerControlPluginBuilder(builder)
        .setLooping(true);

    playerManager = managerBuilder.build();

    exitRl = (RelativeLayout) mContentView.findViewById(R.id.floating_video_exit_rl);
    exitRl.setOnClickListener(v -> requireActivity().finish());

    Bundle bd = requireActivity().getIntent().getExtras();
    // Without extras nothing plays; with extras but no vid entry, a null id is still passed to
    // constructNoUiAudioInfo.
    if (bd != null) {
      vid = bd.getString("vid");
      PlayMediaInfo playMediaInfo = PlayMediaInfo.constructNoUiAudioInfo(vid);
      playerManager.playFansMedia(playMediaInfo);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (playerManager != null) {
      playerManager.pause();
    }
  }

  @Override
  public void onDestroy() {
    if (playerManager != null) {
      // Stop comes before destroy, and both run before the superclass teardown.
      playerManager.stop();
      playerManager.destroy();
    }
    super.onDestroy();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fans_float_video_layout;
  }
}
