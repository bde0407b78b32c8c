package com.beldanex.fans.uicontroller;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.settings.OperationPasswordFragment;

/**
 * Hosts the operation password page; the route's parameters arrive as extras.
 */
public class OperationPasswordActivity extends FansBaseActivity<OperationPasswordFragment> {

    @Override
    public Class<? extends OperationPasswordFragment> getFragmentClass() {
        return OperationPasswordFragment.class;
    }
}
