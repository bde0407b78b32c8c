/*
 * Callbacks for digit code entry: a check with the entered code, an optional resend, and per-field
 * focus and text events.
 */
package com.beldanex.fans.uiwidget;

import android.view.View;

public interface DigitCodeCheckListener {
    void checkDigitCode(String code);

    /**
     * No-op unless overridden.
     */
    default void resendDigitCode() {

    }

    interface DigitInnerCheckListener {
        void onFocusChange(View v, int currentEditTextIndex, boolean hasFocus);
        void onTextChange(View thisEditText, int prevEditTextIndex, int currentEditTextIndex, CharSequence s);
    }
}
