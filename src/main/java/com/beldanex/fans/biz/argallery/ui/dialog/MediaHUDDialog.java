/*
 * Adds a looping media player with an always-shown control bar to the HUD and releases the player
 * when the HUD goes away. The audio and video subclasses call super.initViews first and then use
 * playerManager.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.function.PlayerControlPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.biz.mediadetail.FansPlayerManager;

public class MediaHUDDialog extends HUDDialog {

    protected FansPlayerManager playerManager;

    @Override
    protected void initViews(View mainView) {
        super.initViews(mainView);
        View mediaPlayContainer = mainView.findViewById(R.id.media_play_control_container);
        mediaPlayContainer.setVisibility(View.VISIBLE);

        PlayerControlPlugin.Builder playBuilder = new PlayerControlPlugin.Builder();
        playBuilder.setControlContainer((ViewGroup) mainView.findViewById(R.id.player_control_container))
                .setAlwaysShow(true)
                .setBizType("ar_media_hud");

        FansPlayerManager.Builder builder = new FansPlayerManager.Builder();
        builder.setActivity(getActivity())
                .setVerticalContainer((ViewGroup) mainView.findViewById(R.id.video_play_view))
                .setHorizontalContainer((ViewGroup) mainView.findViewById(R.id.video_play_view))
                .setPlayerControlPluginBuilder(playBuilder)
                .setLooping(true);

        playerManager = builder.build();
        // Playback of the item's URI starts here, so collectionItem must already have been set
        // through setData.
        PlayMediaInfo m = PlayMediaInfo.constructNoUiAudioInfo(collectionItem.getUri());
        playerManager.playFansMedia(m);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The player is stopped and destroyed before the parent's handling, so it is released
        // before the dismiss listener and the click log run. The null check covers a dismissal
        // that happens before initViews built the player.
        if (playerManager != null) {
            playerManager.stop();
            playerManager.destroy();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerManager != null) {
            playerManager.pause();
        }
    }
}
