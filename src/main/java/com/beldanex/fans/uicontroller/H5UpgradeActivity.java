/*
 * UpgradeActivity variant that hosts H5UpgradeFragment and applies the FansTransNoAnimatorTheme
 * style. All other behavior comes from the parent class.
 */
package com.beldanex.fans.uicontroller;

import android.os.Bundle;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.beldanex.fans.R;
import com.beldanex.fans.biz.update.H5UpgradeFragment;

public class H5UpgradeActivity extends UpgradeActivity {

    public static ChangeQuickRedirect 支Asm;

    @Override
    public Class getFragmentClass() {
        return H5UpgradeFragment.class;
    }

    @Override
    public int getThemeResId() {
        return R.style.FansTransNoAnimatorTheme;
    }

    /** The prompt is started without extras (its info comes from the remote config). */
    @Override
    protected Bundle getBizExtras() {
        Bundle extras = super.getBizExtras();
        return extras == null ? new Bundle() : extras;
    }

}
