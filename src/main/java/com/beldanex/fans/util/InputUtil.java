/*
 * Shows the soft keyboard for a given view and hides it for a whole activity window, doing nothing
 * on null input.
 */
package com.beldanex.fans.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldanex.fans.uiwidget.IFansInputFocus;

public class InputUtil {

    public static void showInputInView(View view) {
        if (view == null) {
            return;
        }

        if (view instanceof IFansInputFocus) {
            // Views implementing IFansInputFocus hand over an inner view, so focus and the
            // keyboard go to it rather than to the wrapper.
            view = ((IFansInputFocus) view).getFocusRealView();
        }

        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏输入法
     */
    public static void hideInputView(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token covers the whole window, so the keyboard closes whichever
            // view in it has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

}
