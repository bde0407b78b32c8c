/*
 * Shows one custom toast at a time from any thread. showToast first queues a cancel of the
 * previous toast, then queues building and showing the new one, and both run in that order on the
 * main looper through the shared handler. ToastInfo supplies the text, icon resource, gravity,
 * offsets and duration, and createToast uses it to choose between an icon layout and a plain text
 * layout. The last shown toast is held only weakly in mToast, so dismissToast can cancel it while
 * it is alive without keeping it reachable.
 */
package com.beldanex.fans.uiwidget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanex.fans.R;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.ToastUtil2;

import java.lang.ref.WeakReference;

public class ToastHelper {
    /**
     * Bound to the main looper, so toasts are built, shown and cancelled on the UI thread
     * whichever thread calls in.
     */
    private Handler mainHandler;
    private WeakReference<Toast> mToast;

    public ToastHelper() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void showToast(Context context, ToastInfo style) {
        if (context == null || style == null) {
            return;
        }
        // Posted before the show runnable, so the old toast is cancelled before the new one
        // replaces it in mToast.
        dismissToast();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = createToast(context, style.getTips(), style);
                toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
                toast.setDuration(style.getDuration());
                ToastUtil2.show(toast);
                mToast = new WeakReference<>(toast);
            }
        });

    }

    public void dismissToast() {
        mainHandler.post(() -> {
            if (mToast != null && mToast.get() != null) {
                mToast.get().cancel();
            }
        });
    }

    private Toast createToast(Context context, CharSequence tips, ToastInfo style) {
        Toast toast = new Toast(context);
        // Any positive resource id selects the icon layout; ToastInfo's default of -1 selects the
        // plain text layout.
        if (style.getDrawableRes() > 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.toast_with_icon_layout, null);
            setTipsByType(view, tips, style);
            toast.setView(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.toast_tip_layout, null);
            TextView toastTips = view.findViewById(R.id.toast_tips);
            toastTips.setText(tips);
            toast.setView(view);
        }
        return toast;
    }

    private void setTipsByType(View view, CharSequence tips, ToastInfo style) {
        TextView toastTips = view.findViewById(R.id.toast_tips);
        toastTips.setText(tips);
        View toastIcon = view.findViewById(R.id.toast_icon);
        if (style.getDrawableRes() > 0) {
            toastIcon.setBackgroundResource(style.getDrawableRes());
            toastIcon.setVisibility(View.VISIBLE);
        } else {
            toastIcon.setVisibility(View.GONE);
            int paddingV = DimenUtil.dp2px(toastTips.getContext(), 12);
            int paddingH = DimenUtil.dp2px(toastTips.getContext(), 50);
            view.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }


}
