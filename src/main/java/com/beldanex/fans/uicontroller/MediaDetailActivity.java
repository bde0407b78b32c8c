package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.mediadetail.MediaFragment;

/**
 * Full-page audio and video player for the /audioplayer and /videoplayer routes: hosts
 * MediaFragment full screen with the route's parameters (and "mediaType") as its arguments, and
 * returns the play result the fragment sets when the page is left.
 */
public class MediaDetailActivity extends FansBaseActivity<MediaFragment> {

    @Override
    public boolean needShowToolBar() {
        return false;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    public Class<? extends MediaFragment> getFragmentClass() {
        return MediaFragment.class;
    }
}
