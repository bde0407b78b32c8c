// Stand-in for the H5 container's soft-keyboard watcher: tells the listener when the activity's visible area
// shrinks or grows back (keyboard shown or hidden, with its height in pixels).
package com.alipay.mobile.nebulacore.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardVisible(boolean visible, int keyboardHeight);
    }

    /** A covered part of the screen larger than this share of it counts as a keyboard. */
    private static final float KEYBOARD_SHARE = 0.15f;

    private final View root;
    private KeyboardListener listener;
    private boolean visible;

    public KeyboardVisibilityListener(Activity activity) {
        root = activity.getWindow().getDecorView();
    }

    /** A null listener stops watching. */
    public void setListener(KeyboardListener listener) {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.listener = listener;
        if (listener != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int screenHeight = root.getRootView().getHeight();
        int covered = screenHeight - rect.bottom;
        boolean nowVisible = screenHeight > 0 && covered > screenHeight * KEYBOARD_SHARE;
        if (nowVisible != visible && listener != null) {
            visible = nowVisible;
            listener.onKeyboardVisible(nowVisible, nowVisible ? covered : 0);
        }
    }
}
