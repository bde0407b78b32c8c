/*
 * Fragment that only supplies the nav_fragment layout. initView adds nothing, shouldTrackPage
 * answers false to the base class, and onCreate defers to its parent.
 */
package com.beldanex.fans.uicontroller;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;

public class NavFragment extends FansUTFragment {

    public static ChangeQuickRedirect 支Asm;

    @Override
    public int getLayoutId() {
        return R.layout.nav_fragment;
    }

    @Override
    public boolean shouldTrackPage() {
        return false;
    }

    @Override
    public void initView(View view, @Nullable Bundle bundle) {
    }

    @Override 
    public void onCreate(@Nullable Bundle bundle) {
        // A patch redirect that reports support replaces the whole method, including the call to
        // super.onCreate.
        if (支Asm == null || !PatchProxy.proxy(new Object[]{bundle}, this, 支Asm, false, "10215", new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            super.onCreate(bundle);

        }
    }
}
