package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.codescan.CodeScanFragment;

/**
 * Hosts the code-scan page that ScanHelper opens; the page answers 1008 with "scanResult".
 */
public class CodeScanActivity extends FansBaseActivity<CodeScanFragment> {

    @Override
    public Class<? extends CodeScanFragment> getFragmentClass() {
        return CodeScanFragment.class;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}
