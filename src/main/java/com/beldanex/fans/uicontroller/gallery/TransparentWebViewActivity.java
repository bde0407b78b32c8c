/*
 * Hosts TransparentWebViewFragment in a translucent activity with no title bar, the
 * GalleryDrawerWebViewActivity theme and status bar color 0, which as an ARGB value is fully
 * transparent.
 */
package com.beldanex.fans.uicontroller.gallery;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.biz.gallery.TransparentWebViewFragment;

public class TransparentWebViewActivity extends FansBaseActivity
{
    public static ChangeQuickRedirect patchRedirect;

    @Override
    public Class getFragmentClass() {
        return TransparentWebViewFragment.class;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public int getThemeResId() {
        return R.style.GalleryDrawerWebViewActivity;
    }

    @Override
    public void finish() {
        // If a patch redirect is installed and PatchProxy reports the call as supported, the proxy
        // handles finish and super.finish is skipped. Otherwise the activity closes normally.
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect,
                false, "10241", new Class[0], void.class)
                .isSupported) {
            return;
        }
        super.finish();

    }
}
