/*
 * Picks which edit fragment the host activity shows. It returns ArImageEditFragment only when the
 * launching intent carries a type extra equal to image, and ArVideoEditFragment in every other
 * case, including a null intent or a missing extra. When a patch proxy reports the call as
 * supported, its result replaces this choice.
 */
package com.beldanex.fans.biz.arrecording;

import android.content.Intent;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.basic.util.StringUtils;

public class ArEditorActivity extends FansBaseActivity {
    public static ChangeQuickRedirect 支Asm;

    @Override
    public Class getFragmentClass() {
        ChangeQuickRedirect changeQuickRedirect2 = 支Asm;
        if (changeQuickRedirect2 != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect2, false, "1838", new Class[0], Class.class);
            if (proxy.isSupported) {
                return (Class) proxy.result;
            }
        }
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("type") || !StringUtils.equals("image", intent.getStringExtra("type"))) {
            return ArVideoEditFragment.class;
        }
        return ArImageEditFragment.class;
    }
}
