package com.beldanex.fans.basic.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;

/**
 * View helpers: rounded clipping of a view's corners and the activity a view lives in.
 */
public class ViewUtils {

    /** Clips the view to a rounded rectangle of the given corner radius in pixels. */
    public static void setRoundRadius(View view, int radius) {
        UIUtil.setViewRoundedCorner(view, radius);
    }

    /** A full-screen window that keeps the screen on, for a screen that plays on its own. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The activity whose context the view was inflated with, or null when it has none. */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
