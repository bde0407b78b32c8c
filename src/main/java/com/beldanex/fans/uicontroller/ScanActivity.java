package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.scan.ScanFragment;

/**
 * Hosts the scan page that the /scan route and the scan JS call open; the page routes the code it
 * reads itself and returns it as "scanResult".
 */
public class ScanActivity extends FansBaseActivity<ScanFragment> {

    @Override
    public Class<? extends ScanFragment> getFragmentClass() {
        return ScanFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
