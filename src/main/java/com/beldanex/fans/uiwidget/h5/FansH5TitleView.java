/*
 * Builds the bar in code as a horizontal row: a back label, then a title that takes the rest of
 * the width. The H5 container reads the row through getContentView and sets the title text, title
 * colour and bar colour through the setters. initH5ActivityBg is a separate static helper for the
 * page's window.
 */
package com.beldanex.fans.uiwidget.h5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.nebula.view.H5TitleView;
import com.beldanex.fans.biz.IFans;

/**
 * The title bar of the app's H5 pages: a back arrow that leaves the page and the page's title, on
 * the app's dark colour.
 */
public class FansH5TitleView implements H5TitleView {

    private final LinearLayout contentView;
    private final TextView titleView;

    public FansH5TitleView(Context context) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        // A 44 dp minimum height, turned into pixels for this screen's density.
        contentView.setMinimumHeight(dp(context, 44));
        contentView.setBackgroundColor(IFans.APP_DEFAULT_COLOR);

        TextView back = new TextView(context);
        // A single angle-quote character serves as the back arrow; the 16 dp side padding widens
        // its tap area.
        back.setText("\u2039");
        back.setTextColor(Color.WHITE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        back.setOnClickListener(v -> {
            // The back press is forwarded only when the view's context is an Activity; otherwise
            // the tap does nothing.
            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).onBackPressed();
            }
        });
        contentView.addView(back);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        // Zero width with weight 1 lets the title fill the space the back label leaves, and single
        // line stops a long title from wrapping.
        contentView.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Gives an H5 page's window the app's background colour (or none when transparent), so no
     * white shows before the page draws.
     */
    public static void initH5ActivityBg(Activity activity, boolean transparent) {
        // A missing activity or window is ignored.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setBackgroundDrawable(
            new ColorDrawable(transparent ? Color.TRANSPARENT : IFans.APP_DEFAULT_COLOR));
    }

    private static int dp(Context context, int value) {
        // The result is truncated to int: 44 dp at density 2.75 gives 121.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
            context.getResources().getDisplayMetrics());
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setTitleTxtColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }
}
