/*
 * Plays a video item in the media HUD and shows its cover image until the first frame arrives.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.player.fans.SimplePlayerListener;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.uiwidget.FansImageView;

public class VideoHUDDialog extends MediaHUDDialog {

    private FansImageView videoCoverIv;
    private View videoContainer;

    @Override
    protected void initViews(View mainView) {
        super.initViews(mainView);
        videoContainer = mainView.findViewById(R.id.video_container);
        videoContainer.setVisibility(View.VISIBLE);

        videoCoverIv = mainView.findViewById(R.id.video_cover);
        videoCoverIv.setVisibility(View.VISIBLE);
        // collectionItem must be set through setData before the views are built.
        videoCoverIv.setImageUrl(collectionItem.getCoverUrl());

        PlayMediaInfo m = PlayMediaInfo.constructNoUiAudioInfo(collectionItem.getUri());
        playerManager.playFansMedia(m);
        playerManager.setPlayerListener(new SimplePlayerListener() {

            @Override
            public void onFrameHasUpdate() {
                // post runs the hide on the UI thread, whatever thread reports the frame; the
                // cover stays hidden once a frame has been drawn.
                videoCoverIv.post(() -> videoCoverIv.setVisibility(View.GONE));
            }
        });
    }



}
