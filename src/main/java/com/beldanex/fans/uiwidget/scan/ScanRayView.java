/*
 * startScanAnimation runs an endless 2-second linear sweep from 0 to 1 that becomes rayFraction,
 * and each update redraws; onDraw puts the line at that fraction of the height. stopScanAnimation
 * cancels the sweep and resets rayFraction so only the corners show, and it also runs on detach so
 * no animator outlives the view.
 */
package com.beldanex.fans.uiwidget.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan frame: four corner marks and a line that sweeps from top to bottom while scanning.
 */
public class ScanRayView extends View {
    private static final long SWEEP_DURATION = 2000;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * -1 means no line; a value from 0 to 1 is the line's place.
     */
    private float rayFraction = -1;

    public ScanRayView(Context context) {
        this(context, null);
    }

    public ScanRayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are 3 dp and 2 dp in pixels: 9 and 6 at density 3.
        float density = getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * density);
        rayPaint.setColor(Color.WHITE);
        rayPaint.setStrokeWidth(2 * density);
    }

    public void startScanAnimation() {
        // A second start while running keeps the current sweep instead of stacking animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            rayFraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference makes isScanning false and lets the next start build a fresh
            // animator.
            animator = null;
        }
        rayFraction = -1;
        invalidate();
    }

    public boolean isScanning() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Each corner mark is one eighth of the shorter side, 60 px on a 480 px square, drawn as
        // two strokes from the corner.
        float corner = Math.min(w, h) / 8f;
        canvas.drawLine(0, 0, corner, 0, framePaint);
        canvas.drawLine(0, 0, 0, corner, framePaint);
        canvas.drawLine(w, 0, w - corner, 0, framePaint);
        canvas.drawLine(w, 0, w, corner, framePaint);
        canvas.drawLine(0, h, corner, h, framePaint);
        canvas.drawLine(0, h, 0, h - corner, framePaint);
        canvas.drawLine(w, h, w - corner, h, framePaint);
        canvas.drawLine(w, h, w, h - corner, framePaint);
        if (rayFraction >= 0) {
            // At fraction 0.25 on a 480 px high view the line is at y = 120.
            float y = h * rayFraction;
            canvas.drawLine(0, y, w, y, rayPaint);
        }
    }
}
