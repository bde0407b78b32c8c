/*
 * Hosts ArRecordFragment, the screen that backToRecord in the image edit fragment returns to.
 */
package com.beldanex.fans.biz.arrecording;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.beldanex.fans.basic.FansUnityBaseActivity;

public class ArRecordActivity extends FansUnityBaseActivity {
    public static ChangeQuickRedirect 支Asm;

    @Override
    public Class getFragmentClass() {
        return ArRecordFragment.class;
    }
}
