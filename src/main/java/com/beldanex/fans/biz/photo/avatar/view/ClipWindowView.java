/*
 * Draws a centred square window with four mask views covering the rest of the area, marking a
 * square crop region. On API 30 and above the five views are built in code; otherwise they come
 * from a layout. Styled attributes then set the mask colour, the margin around the window and the
 * window's background. onMeasure sizes the window to the shorter side minus twice the margin and
 * sizes the masks to fill the remaining bands, and onLayout places them after the default
 * FrameLayout pass. getClipRegion and getClipSize report the window as of the last layout.
 */
package com.beldanex.fans.biz.photo.avatar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.beldanex.fans.R;

public class ClipWindowView extends FrameLayout {

    /**
     * Indexes into mMargins.
     */
    private static int sLeft = 0;
    private static int sRight = 1;
    private static int sTop = 2;
    private static int sBottom = 3;

    private View mWindow;
    private View[] mMargins = new View[4];
    private int mClipMargin;

    public ClipWindowView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ClipWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ClipWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= 30) {
            mWindow = new View(context);
            mWindow.setAlpha(0.999f);
            mMargins[sLeft] = new View(context);
            mMargins[sRight] = new View(context);
            mMargins[sTop] = new View(context);
            mMargins[sBottom] = new View(context);
            addView(mMargins[sLeft]);
            addView(mMargins[sRight]);
            addView(mMargins[sTop]);
            addView(mMargins[sBottom]);
            addView(mWindow);
        } else {
            LayoutInflater.from(context).inflate(R.layout.clip_window_view, this);
            mWindow = findViewById(R.id.clip_window);
            mMargins[sLeft] = findViewById(R.id.clip_left);
            mMargins[sRight] = findViewById(R.id.clip_right);
            mMargins[sTop] = findViewById(R.id.clip_top);
            mMargins[sBottom] = findViewById(R.id.clip_bottom);
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClipWindowView,
            defStyleAttr, 0);
        // Attributes are read by position within the styleable: index 1 as the margin in pixels
        // (default 0), index 0 as the mask colour with a translucent red default, index 2 as an
        // optional window background.
        mClipMargin = typedArray.getDimensionPixelSize(1, 0);
        int maskColor = typedArray.getColor(0, Color.argb(100, 255, 0, 0));
        Drawable borderDrawable = typedArray.getDrawable(2);
        typedArray.recycle();
        if (null != borderDrawable) {
            mWindow.setBackgroundDrawable(borderDrawable);
        }
        // Each branch above fills all four slots, so every mask gets the same colour.
        for (View v : mMargins) {
            v.setBackgroundColor(maskColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // The shorter side decides the window size; a square view counts as portrait.
        boolean portrait = (w <= getMeasuredHeight());
        int clipSize;
        // clipSize is the shorter side minus a margin on each side: 1080×1920 with a 40 px margin
        // gives 1000.
        if (!portrait) {
            w = getMeasuredHeight();
            clipSize = w - 2 * mClipMargin;
        } else {
            w = getMeasuredWidth();
            clipSize = w - 2 * mClipMargin;
        }
        int clipSizeSpec = MeasureSpec.makeMeasureSpec(clipSize, MeasureSpec.EXACTLY);
        int marginSizeSpec = MeasureSpec.makeMeasureSpec(mClipMargin, MeasureSpec.EXACTLY);
        int verticalMarginSpec;
        int horizontalMarginSpec;
        // These exact measures replace the ones super.onMeasure gave the children; the view's own
        // size stays as super measured it.
        mWindow.measure(clipSizeSpec, clipSizeSpec);
        if (portrait) {
            // In portrait the side masks are margin-wide and take the parent's height spec, while
            // top and bottom span the window width and split the leftover height: (1920 − 1000) /
            // 2 = 460 each.
            verticalMarginSpec = MeasureSpec.makeMeasureSpec((getMeasuredHeight() - clipSize) / 2, MeasureSpec.EXACTLY);
            mMargins[sLeft].measure(marginSizeSpec, heightMeasureSpec);
            mMargins[sRight].measure(marginSizeSpec, heightMeasureSpec);
            mMargins[sTop].measure(clipSizeSpec, verticalMarginSpec);
            mMargins[sBottom].measure(clipSizeSpec, verticalMarginSpec);
        } else {
            // In landscape the roles swap: side masks split the leftover width and top and bottom
            // are margin-high.
            horizontalMarginSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() - clipSize) / 2, MeasureSpec.EXACTLY);
            mMargins[sLeft].measure(horizontalMarginSpec, heightMeasureSpec);
            mMargins[sRight].measure(horizontalMarginSpec, heightMeasureSpec);
            mMargins[sTop].measure(clipSizeSpec, marginSizeSpec);
            mMargins[sBottom].measure(clipSizeSpec, marginSizeSpec);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so the window already has its measured size when getWidth and
        // getHeight are read below.
        super.onLayout(changed, l, t, r, b);
        // Centres the window; the right and bottom edges mirror the left and top offsets, so an
        // odd leftover pixel goes to the window.
        int tt = (b - t - mWindow.getHeight()) / 2;
        int ll = (r - l - mWindow.getWidth()) / 2;
        mWindow.layout(ll, tt, r - l - ll, b - t - tt);

        // Side masks run the full height and are placed before top and bottom, which span between
        // their inner edges; the bottom mask also starts at the window's bottom, so this order
        // matters.
        mMargins[sLeft].layout(0, 0, mMargins[sLeft].getWidth(), b - t);
        mMargins[sRight].layout(r - l - mMargins[sRight].getWidth(), 0, r - l, b - t);
        mMargins[sTop].layout(mMargins[sLeft].getRight(), 0, mMargins[sRight].getLeft(), tt);
        mMargins[sBottom].layout(mMargins[sLeft].getRight(), mWindow.getBottom(),
                mMargins[sRight].getLeft(), b - t);
    }

    /**
     * Window bounds in this view's coordinates, taken from the last layout.
     */
    public Rect getClipRegion() {
        return new Rect(mWindow.getLeft(), mWindow.getTop(), mWindow.getRight(), mWindow.getBottom());
    }

    /**
     * The window is measured square, so its width equals its height.
     */
    public int getClipSize() {
        return  mWindow.getWidth();
    }

}
