/*
 * Abstract base shared by the AR edit fragments; it adds nothing beyond FansUTFragment.
 */
package com.beldanex.fans.biz.arrecording;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.beldanex.fans.basic.FansUTFragment;

public abstract class ArEditFragment extends FansUTFragment {
    public static ChangeQuickRedirect 支Asm;
}
