package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.mediadetail.FloatVideoFragment;

/**
 * The small floating player screen: hosts FloatVideoFragment, which plays the "vid" extra of the
 * intent that started it.
 */
public class FansFloatVideoActivity extends FansBaseActivity<FloatVideoFragment> {

    @Override
    public Class<? extends FloatVideoFragment> getFragmentClass() {
        return FloatVideoFragment.class;
    }
}
