/*
 * The mask is applied in dispatchDraw: children draw into an offscreen layer, then the drawable is
 * rendered into a bitmap of the view's size and drawn over that layer with DST_IN. DST_IN keeps
 * each child pixel scaled by the mask's alpha, so the children stay visible only where the mask is
 * opaque. setDrawable asks for a redraw so a new mask shows.
 */
package com.beldanex.fans.uiwidget.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A frame that shows its children cut to the shape of a mask drawable (a circle or hexagon
 * avatar frame): only the pixels where the mask is opaque stay visible.
 */
public class ShapeOfView extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;

    public ShapeOfView(Context context) {
        this(context, null);
    }

    public ShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setWillNotDraw(false);
    }

    public void setDrawable(int resId) {
        setDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a mask or before layout the children draw unmasked; a zero size would also make
        // createBitmap throw.
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer holds only the children, so DST_IN cuts them and not what lies beneath the
        // view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // A new mask bitmap is made on every draw and recycled once it has been drawn into the
        // layer.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(new Canvas(mask));
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        mask.recycle();
        canvas.restoreToCount(layer);
    }
}
