/*
 * Draws a single circle outline in a border colour and measures itself as a fixed square of 60 dp,
 * whatever size the parent offers. init builds the stroke Paint and picks the colour from the
 * insight_select_border_color attribute or, when that attribute is absent, from a colour resource.
 * onDraw then strokes one circle with that paint.
 */
package com.netease.insightar.commonbase.widgets.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.insightar.R;
import com.netease.insightar.base.util.ArUtils;

public class RingView extends View {
    private Paint paint;
    private int borderColor;
    private int size;
    private int strokeInset;

    public RingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // size drives both the measured size and the circle geometry in onDraw.
        size = ArUtils.dip2px(context,60);
        strokeInset = ArUtils.dip2px(context,5);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width 10 is in pixels and is centred on the circle's radius.
        paint.setStrokeWidth(10);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.insight_sticker_style_attrs, 0, 0);
        if(typedArray != null) {
            // hasValue decides the source, so the fallback passed to getColor (borderColor, still
            // 0 here) is never returned.
            if(typedArray.hasValue(R.styleable.insight_sticker_style_attrs_insight_select_border_color)) {
                borderColor = typedArray.getColor(R.styleable.insight_sticker_style_attrs_insight_select_border_color, borderColor);
            } else {
                borderColor = context.getResources().getColor(R.color.insight_default_select_border_color);
            }

            typedArray.recycle();
        }

        // The colour is copied into the paint once, so assigning borderColor later would not
        // change what is drawn.
        paint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer math with centre (size/2, size/2 + 2) and radius size/2 - 6. If size were 120,
        // the circle is centred at (60, 62) with radius 54, and the 10 px stroke spans radii 49 to
        // 59.
        canvas.drawCircle(size / 2, size / 2 + 2, size / 2 - 1 - 5, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Overrides the size that super.onMeasure chose, so layout params do not change the view's
        // size.
        setMeasuredDimension(size, size);
    }
}
