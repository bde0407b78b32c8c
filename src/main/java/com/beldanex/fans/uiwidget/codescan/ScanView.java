package com.beldanex.fans.uiwidget.codescan;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.beldanex.fans.uiwidget.scan.ScanRayView;

/**
 * The code-scan screen's scan area: a centred square ScanRayView, two thirds of the width. It
 * gives the scan region in camera preview coordinates.
 */
public class ScanView extends FrameLayout {
    private final ScanRayView rayView;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        rayView = new ScanRayView(context);
        addView(rayView, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void onStartScan() {
        rayView.startScanAnimation();
    }

    public void onStopScan() {
        rayView.stopScanAnimation();
    }

    public void scanAreaVisible(boolean visible) {
        rayView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The preview is zoomed until the scan area, 10 % wider than the frame, fills the screen. */
    public float getCropWidth() {
        return rayView.getWidth() * (1 + 0.1f);
    }

    /**
     * The frame's screen rectangle, grown by 5 % on each side, in preview coordinates (the preview
     * is turned 90 degrees against the view), aligned to 4 and squared; null without a camera.
     */
    public Rect getScanRect(Camera camera, int width, int height) {
        if (camera == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            if (previewSize == null) {
                return null;
            }
            int[] location = new int[2];
            rayView.getLocationOnScreen(location);
            double heightScale = ((double) previewSize.height) / width;
            double widthScale = ((double) previewSize.width) / height;
            int growX = (int) (rayView.getWidth() * 0.05);
            int growY = (int) (rayView.getHeight() * 0.05);
            int left = Math.max(0, (int) ((location[1] - growY) * widthScale));
            int top = Math.max(0, (int) ((location[0] - growX) * heightScale));
            int right = Math.min(previewSize.width, (int) ((location[1] + rayView.getHeight() + growY) * widthScale));
            int bottom = Math.min(previewSize.height, (int) ((location[0] + rayView.getWidth() + growX) * heightScale));
            int side = Math.max(right - left, bottom - top) / 4 * 4;
            return new Rect(left / 4 * 4, top / 4 * 4, left / 4 * 4 + side, top / 4 * 4 + side);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
