/*
 * A plain dialog built with a given theme that lets its owner look at every touch first: a touch
 * listener that answers true consumes the event, otherwise the dialog handles it as usual.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class ThemedDialog extends Dialog {

    public interface OnTouchEventListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private OnTouchEventListener onTouchEventListener;

    public ThemedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.onTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        OnTouchEventListener listener = onTouchEventListener;
        if (listener != null && listener.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
