/*
 * Lays out its children like a FrameLayout but takes every touch gesture for itself, so the
 * children never receive touches. Because interception starts at ACTION_DOWN, all later events of
 * that gesture go straight to this layout's own onTouchEvent.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TouchInterceptedLayout extends FrameLayout {
    public TouchInterceptedLayout(@NonNull Context context) {
        super(context);
    }

    public TouchInterceptedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptedLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 返回 true,意味着 禁止 childView 的事件传递
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
