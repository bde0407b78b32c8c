// Stand-in for the cloud-game SDK's keyboard helper: tells whether the default IME is Sogou's.
package com.alibaba.cloudgame.service.input;

import android.provider.Settings;

import com.alibaba.cloudgame.service.utils.ContextUtil;

public class KeyboardHeightUtil {
    public static boolean isSogou() {
        if (ContextUtil.getContext() == null) {
            return false;
        }
        String ime = Settings.Secure.getString(ContextUtil.getContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return ime != null && ime.toLowerCase().contains("sogou");
    }
}
