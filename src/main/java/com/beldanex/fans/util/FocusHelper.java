package com.beldanex.fans.util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Moves focus between input views and shows or hides the soft keyboard with it.
 */
public class FocusHelper {

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void focusView(View view) {
        InputUtil.showInputInView(view);
    }

    /**
     * Focuses the view and shows the keyboard once the view is laid out.
     */
    public static void requestFocus(final View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputUtil.showInputInView(view);
            }
        });
    }

    public static void hideKeyboard(Window window) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        InputMethodManager imm = (InputMethodManager) decor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /**
     * Takes the focus off the window's focused view and hides the keyboard.
     */
    public static void clearFocus(Window window) {
        if (window == null) {
            return;
        }
        View focused = window.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        hideKeyboard(window);
    }
}
