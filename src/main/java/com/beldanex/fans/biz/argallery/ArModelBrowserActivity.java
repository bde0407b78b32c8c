/*
 * Activity that only overrides getFragmentClass, returning ArModelBrowserFragment for the base
 * activity.
 */
package com.beldanex.fans.biz.argallery;

import com.beldanex.fans.basic.FansBaseActivity;

/**
 * 3D 模型浏览器
 */
public class ArModelBrowserActivity extends FansBaseActivity {

    @Override
    public Class getFragmentClass() {
        return ArModelBrowserFragment.class;
    }
}
