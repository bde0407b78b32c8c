/*
 * Shows an audio item as a rotating cover image on top of the media HUD's player. The parent's
 * initViews builds the player, so super must run first. The listener then spins the cover when
 * playback starts and stops it on pause.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.fans.SimplePlayerListener;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.uiwidget.FansRotateImageView;

public class AudioHUDDialog extends MediaHUDDialog {

    private FansRotateImageView coverIv;
    private View coverContainer;

    @Override
    protected void initViews(View mainView) {
        super.initViews(mainView);
        coverContainer = mainView.findViewById(R.id.audio_cover_container);
        coverContainer.setVisibility(View.VISIBLE);

        coverIv = mainView.findViewById(R.id.audio_cover_iv);
        // collectionItem must have been set through setData before the views are built, because it
        // is read without a null check.
        coverIv.setImageUrl(collectionItem.getCoverUrl());

        PlayMediaInfo m = PlayMediaInfo.constructNoUiAudioInfo(collectionItem.getUri());
        playerManager.playFansMedia(m);
        playerManager.setPlayerListener(new SimplePlayerListener() {
            @Override
            public void onStart() {
                coverIv.startRotate();
            }

            @Override
            public void onRealStart() {
                coverIv.startRotate();
            }

            @Override
            public void onPause() {
                coverIv.pauseRotate();
            }
        });
    }

}
