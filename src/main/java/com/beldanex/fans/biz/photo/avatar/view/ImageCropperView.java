/*
 * Places the picture only through one Matrix: fit sets it from the clip window's size, a pinch
 * posts a scale about the fingers' focus, and a drag posts a translation. getCroppedImage inverts
 * the same matrix to map the clip window from view pixels back to picture pixels, so any change to
 * how the picture is shown has to go through matrix for the crop to match what the user sees.
 */
package com.beldanex.fans.biz.photo.avatar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Avatar cropper: the picture under a square ClipWindowView, moved by dragging and zoomed by
 * pinching. It starts scaled so the picture covers the window, centred; getCroppedImage returns
 * the part of the picture that lies under the window.
 */
public class ImageCropperView extends FrameLayout {
    private final ImageView imageView;
    private final ClipWindowView clipWindowView;
    /**
     * The only record of the picture's placement, shared by fit, both gestures and
     * getCroppedImage.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Last touch point, kept on every event so a move translates by the finger's change since
     * then.
     */
    private float lastX;
    private float lastY;

    public ImageCropperView(Context context) {
        this(context, null);
    }

    public ImageCropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clipWindowView = new ClipWindowView(context, attrs);
        // Added after the image, so the window is drawn on top of it.
        addView(clipWindowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers still; a factor
                // above 1 zooms in.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // Before layout the width is 0 and fit would centre on nothing, so it waits until after
        // layout.
        if (getWidth() > 0) {
            fit();
        } else {
            post(this::fit);
        }
    }

    private void fit() {
        if (bitmap == null) {
            return;
        }
        Rect clip = clipWindowView.getClipRegion();
        // Uses the window's width when it has one, else the view's shorter side.
        float side = clip.width() > 0 ? clip.width() : Math.min(getWidth(), getHeight());
        // The larger ratio makes both sides cover the window: a 1000x500 bitmap with side 300
        // gives max(0.3, 0.6) = 0.6, shown 600x300.
        float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled picture: in a 400-wide view a 600-wide picture shifts by (400 - 600)
        // / 2 = -100.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are ignored during a pinch, so zooming does not also pan.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            imageView.setImageMatrix(matrix);
        }
        // Also updated on ACTION_DOWN, so the first move of a gesture starts from the touch-down
        // point, not where the last gesture ended.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** The picture under the clip window, in the picture's own pixels; null before setBitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect clip = clipWindowView.getClipRegion();
        // The same centred square of the shorter side that fit falls back to.
        if (clip.isEmpty()) {
            int side = Math.min(getWidth(), getHeight());
            clip = new Rect((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        }
        Matrix inverse = new Matrix();
        // The inverse maps view pixels to picture pixels: with scale 0.6 and shift -100, view x 50
        // maps to (50 + 100) / 0.6 = 250.
        matrix.invert(inverse);
        RectF src = new RectF(clip);
        inverse.mapRect(src);
        // Clamped to the picture where the window reaches past its edges.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        // When the window lies wholly off the picture, the whole bitmap is returned.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
