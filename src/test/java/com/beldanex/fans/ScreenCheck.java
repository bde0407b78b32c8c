package com.beldanex.fans;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/** Tests' look at a laid-out screen: how well a text stands out from what is drawn behind it, and whether two views overlap. */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /** Contrast ratio (1 to 21) of the text's colour, blended over it, against the nearest opaque colour behind the view. */
    public static double contrast(TextView text) {
        int back = behind(text);
        int fore = text.getCurrentTextColor();
        float a = Color.alpha(fore) / 255f;
        int blended = Color.rgb(
                Math.round(Color.red(fore) * a + Color.red(back) * (1 - a)),
                Math.round(Color.green(fore) * a + Color.green(back) * (1 - a)),
                Math.round(Color.blue(fore) * a + Color.blue(back) * (1 - a)));
        return ratio(blended, back);
    }

    /** Contrast ratio (1 to 21) of two opaque colours. */
    public static double ratio(int one, int other) {
        double l1 = Color.luminance(one) + 0.05;
        double l2 = Color.luminance(other) + 0.05;
        return Math.max(l1, l2) / Math.min(l1, l2);
    }

    /** The first opaque colour among the view's own background and its parents', the window's included. */
    private static int behind(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            Drawable background = ((View) v).getBackground();
            if (background instanceof ColorDrawable && Color.alpha(((ColorDrawable) background).getColor()) == 255) {
                return ((ColorDrawable) background).getColor();
            }
        }
        throw new AssertionError("no opaque colour behind " + view);
    }

    /** Whether the two views, both shown and laid out, draw on no common pixel. */
    public static boolean apart(View a, View b) {
        return !Rect.intersects(onScreen(a), onScreen(b));
    }

    private static Rect onScreen(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("not shown: " + view);
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
