/*
 * Draws a scanning overlay made of four dim strips around a square frame, L-shaped corner marks on
 * a boundary square, an animated grid inside the frame, and a line of tip text under the boundary.
 * onLayout sizes the frame, boundary and strips from the measured size and, when the layout
 * changed, drops the cached paths and gradients. buildCorners then rebuilds the corner path and,
 * the first time, starts the endless scan animator. Each animator tick moves one shared Matrix
 * vertically and applies it to the gradients, which slides the grid's coloured band. onDraw lazily
 * builds the grid and gradients it needs and draws nothing before the first layout.
 */
package com.netease.insightar.commonbase.widgets.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.netease.insightar.R;
import com.netease.insightar.base.util.ArUtils;

/**
 * 动画框
 * 例如
 *       <com.netease.insightar.commonbase.widgets.customview.ScanBlurView
 *           android:id="@+id/scan_view"
 *           android:layout_width="match_parent"
 *           android:layout_height="match_parent"
 *           app:insight_ar_frame_size="240dp"
 *           app:insight_ar_boundary_size="281dp"
 *           app:insight_ar_grid_density="25"
 *           app:insight_ar_tip_text="精准识别时扫描请远离强光源"
 *           app:insight_ar_outside_blur="true"
 *           />
 */

public class ScanBlurView extends View {

    public static final int DEFAULT_SCAN_COLOR = 0xFF00E5E1;
    public static final int DEFAULT_TIP_COLOR = 0xFFFFFFFF;
    /**
     * This colour has no alpha byte, and readAttributes calls setAlpha(90) after setColor, so the
     * strips are drawn at alpha 90 of 255.
     */
    public static final int DEFAULT_MASK_COLOR = 0x333333;

    /**
     * 只显示格子
     */
    public static final int SCAN_STYLE_GRID = 0;
    /**
     * 只显示动画
     */
    public static final int SCAN_STYLE_MASK = 1;
    /**
     * 显示格子和动画
     */
    public static final int SCAN_STYLE_GRID_AND_MASK = 2;

    /**
     * Area covered by the grid and the scan gradient, with the dim strips surrounding it.
     */
    private Rect frameRect;
    /**
     * Square the corner marks are drawn on, which may differ from frameRect in size and position.
     */
    private Rect boundaryRect;
    /**
     * Four strips around frameRect in the order left, top, right, bottom, where the top and bottom
     * strips span the full view width.
     */
    private Rect[] maskRects;
    private Paint gridPaint;
    private Paint scanPaint;
    private Paint maskPaint;
    private Paint boundaryPaint;

    private Paint tipPaint;
    private String tipText;
    private Path boundaryPath;
    /**
     * One matrix shared by both gradients, whose translation the animator rewrites on each tick.
     */
    private Matrix gradientMatrix;
    private LinearGradient scanGradient;
    private ValueAnimator scanAnimator;
    private Path gridPath;
    private LinearGradient gridGradient;
    /**
     * Lines per axis in the grid is gridDensity + 1.
     */
    private int gridDensity;

    /**
     * Recomputed as boundary width times frameRatio whenever the corner path is rebuilt, so the
     * constructor's 38 never reaches a drawing.
     */
    private float cornerLength;
    private int scanColor;
    private int boundaryColor = Color.WHITE;
    private int scanDuration;
    private int scanStyle;
    /**
     * Corner arm length as a fraction of the boundary width.
     */
    private float frameRatio;
    private float animationOffset;
    private float gridStrokeWidth = 1f;
    private float boundaryStrokeWidth = 5.5f;

    /**
     * A value of 0 means the frame fills the view, and a value outside the range from 0 to the
     * short side falls back to 80% of the shorter side.
     */
    private int frameSize = 0;
    /**
     * A value of 0 means the boundary copies the frame.
     */
    private int boundarySize = 0;
    /**
     * Top of the boundary square in pixels, because the boundary is centred horizontally but not
     * vertically.
     */
    private int boundaryMarginTop;
    private boolean outsideBlur = false;

    public ScanBlurView(Context context) {
        this(context, null);
    }

    public ScanBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // readAttributes runs after these defaults, so its gridDensity (40 when the attribute is
        // absent) replaces the 70 set here.
        cornerLength = 38;
        frameRatio = 0.07f;
        scanDuration = 1800;
        scanStyle = SCAN_STYLE_GRID_AND_MASK;
        gridDensity = 70;
        readAttributes(attrs);
    }


    private void buildCorners() {
        if (boundaryPath == null) {
            // A boundary 810 px wide with frameRatio 0.07 gives arms of 56.7 px.
            cornerLength = boundaryRect.width() * frameRatio;
            // Each moveTo starts a separate subpath, so the four corners are disconnected L-shapes
            // of two segments each.
            boundaryPath = new Path();
            //左上角
            boundaryPath.moveTo(boundaryRect.left, boundaryRect.top + cornerLength);
            boundaryPath.lineTo(boundaryRect.left, boundaryRect.top);
            boundaryPath.lineTo(boundaryRect.left + cornerLength, boundaryRect.top);
            //右上角
            boundaryPath.moveTo(boundaryRect.right - cornerLength, boundaryRect.top);
            boundaryPath.lineTo(boundaryRect.right, boundaryRect.top);
            boundaryPath.lineTo(boundaryRect.right, boundaryRect.top + cornerLength);
            //右下角
            boundaryPath.moveTo(boundaryRect.right, boundaryRect.bottom - cornerLength);
            boundaryPath.lineTo(boundaryRect.right, boundaryRect.bottom);
            boundaryPath.lineTo(boundaryRect.right - cornerLength, boundaryRect.bottom);
            //左下角
            boundaryPath.moveTo(boundaryRect.left + cornerLength, boundaryRect.bottom);
            boundaryPath.lineTo(boundaryRect.left, boundaryRect.bottom);
            boundaryPath.lineTo(boundaryRect.left, boundaryRect.bottom - cornerLength);
        }

        // The animator is created only once, from the frame height at the first layout, and later
        // layouts keep that range.
        if (scanAnimator == null) {
            startScanAnimation(frameRect.height());
        }
    }

    /**
     * Draws the lines centred on ccx when Align.CENTER is passed, stacking them upward from the
     * last line. Line i's baseline sits (n-1-i) line heights above the last baseline, where one
     * line height is bottom minus top from the font metrics.
     */
    private void drawLines(Paint paint, Canvas canvas, int ccx, int topY, Paint.Align align, String... lines) {
        paint.setTextAlign(align);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float topTopY = fontMetrics.top; //top是baseline到最高字符顶部的距离(负值)
        float bottomBottomY = fontMetrics.bottom; //bottom是baseline到最低字符底部的距离(正值)
        int linesNum = lines.length;
        // m is the block height: n-1 full line heights plus the ascent-to-descent height of one
        // line.
        float m = (linesNum - 1) * (-topTopY + bottomBottomY) + (-fontMetrics.ascent + fontMetrics.descent);
        float topToTopY = m / 2 - bottomBottomY;

        for (int i = 0; i < linesNum; ++i) {
            float x = ccx;
            // With one line, ascent -14, descent 4 and bottom 5, m is 18 and topToTopY is 4, so
            // the baseline lands 4 px below topY.
            float y = topY + (-(linesNum - i - 1) * (-topTopY + bottomBottomY) + topToTopY);
            canvas.drawText(lines[i], x, y, paint);
        }
    }

    /**
     * Besides reading the attributes, this creates every Paint, the matrix and the Rects, so it
     * has to run before onLayout or any setter that touches a paint.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InsightArScanBlurView);
        // Sizes are in pixels, and 0 (the attribute was absent) selects the frame and boundary
        // defaults in onLayout.
        frameSize = a.getDimensionPixelSize(R.styleable.InsightArScanBlurView_insight_ar_frame_size, 0);
        gridDensity = a.getInt(R.styleable.InsightArScanBlurView_insight_ar_grid_density, 40);
        boundarySize = a.getDimensionPixelSize(R.styleable.InsightArScanBlurView_insight_ar_boundary_size, 0);
        // May be null, in which case onDraw draws an empty string.
        tipText = a.getString(R.styleable.InsightArScanBlurView_insight_ar_tip_text);
        outsideBlur = a.getBoolean(R.styleable.InsightArScanBlurView_insight_ar_outside_blur, false);
        a.recycle();
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(DEFAULT_MASK_COLOR);
        maskPaint.setAlpha(90);
        tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.setColor(DEFAULT_TIP_COLOR);
        tipPaint.setTextSize(ArUtils.dip2px(getContext(),15));
        scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanPaint.setStyle(Paint.Style.FILL);
        // scanColor is the colour of the grid's moving band and is only read when gridGradient is
        // built.
        scanColor = getResources().getColor(R.color.light_green);
        boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundaryPaint.setColor(boundaryColor);
        boundaryPaint.setStrokeWidth(boundaryStrokeWidth);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        gradientMatrix = new Matrix();
        maskRects = new Rect[4];
        frameRect = new Rect();
        boundaryRect = new Rect();
        maskRects[0] = new Rect();
        maskRects[1] = new Rect();
        maskRects[2] = new Rect();
        maskRects[3] = new Rect();
        // Default top margin of the boundary is 110 dp.
        boundaryMarginTop = ArUtils.dip2px(getContext(),110);
        animationOffset = 0f;
    }

    /**
     * 生成网格线
     */
    private void buildGrid() {
        // A frame 864 px wide with density 40 gives a step of 21.6 px and 41 lines in each
        // direction.
        if (gridPath == null) {
            gridPath = new Path();
            float xStep = ((float) frameRect.width()) / (gridDensity + 0f);
            float yStep = ((float) frameRect.height()) / (gridDensity + 0f);

            for (int i = 0; i <= gridDensity; i++) {
                gridPath.moveTo(frameRect.left + i * xStep, frameRect.top);
                gridPath.lineTo(frameRect.left + i * xStep, frameRect.bottom);
            }

            for (int i = 0; i <= gridDensity; i++) {
                gridPath.moveTo(frameRect.left, frameRect.top + i * yStep);
                gridPath.lineTo(frameRect.right, frameRect.top + i * yStep);
            }
        }

        if (gridGradient == null) {
            // Spans from the frame top to 1% past the bottom: transparent up to halfway, then
            // fading to scanColor at 99% and cutting back to transparent, and CLAMP keeps
            // everything outside transparent. For a frame 600 tall the band peaks near the bottom,
            // so an offset of -600 puts it at the top, 0 at the bottom, and positive offsets move
            // it below the frame.
            gridGradient = new LinearGradient(0, frameRect.top, 0,
                    frameRect.bottom + frameRect.height() * 0.01f, new int[]{0, 0, scanColor, 0},
                    new float[]{0f, 0.50f, 0.99f, 1f}, Shader.TileMode.CLAMP);
            // Sharing gradientMatrix means a newly built shader starts at the animator's current
            // offset.
            gridGradient.setLocalMatrix(gradientMatrix);
            gridPaint.setShader(gridGradient);
        }


    }

    /**
     * 生成扫描遮罩的渐变
     */
    private void buildScanGradient() {
        if (scanGradient == null) {
            // Same span as the grid gradient with its own stops, and it shares gradientMatrix so
            // both move together.
            scanGradient = new LinearGradient(0, frameRect.top, 0,
                    frameRect.bottom + frameRect.height() * 0.01f, new int[]{Color.TRANSPARENT, Color
                    .TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT},
                    new float[]{0f, 0.85f, 0.99f, 1f}, Shader.TileMode.CLAMP);
            scanGradient.setLocalMatrix(gradientMatrix);
            scanPaint.setShader(scanGradient);
        }


    }

    /**
     * 设置格子样式
     *
     * @param gridStrokeWidth
     * @param gridDensity
     */
    public void setGridStyle(float gridStrokeWidth, int gridDensity) {
        // This stores the values and updates the gridPaint width. An already-built path keeps
        // its old density.
        this.gridStrokeWidth = gridStrokeWidth;
        gridPaint.setStrokeWidth(gridStrokeWidth);
        this.gridDensity = gridDensity;
    }


    /**
     * Values run from -frameHeight to +frameHeight and are used directly as the gradient's
     * vertical translation in pixels.
     */
    public void startScanAnimation(int frameHeight) {
        scanAnimator = new ValueAnimator();
        scanAnimator.setDuration(scanDuration);
        scanAnimator.setFloatValues(-frameHeight, frameHeight);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        // AccelerateInterpolator makes each cycle start slowly and speed up, and RESTART jumps
        // back to -frameHeight.
        scanAnimator.setInterpolator(new AccelerateInterpolator());
        // A repeat count of -1 means the animation repeats forever. onDetachedFromWindow cancels
        // it, and onAttachedToWindow starts it again.
        scanAnimator.setRepeatCount(-1);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The matrix is updated once either gradient exists. Before that, ticks do
                // nothing.
                if (gradientMatrix != null && (gridGradient != null || scanGradient != null)) {
                    // The animated value is a Float because setFloatValues supplied the range.
                    float offset = (Float) animation.getAnimatedValue();
                    gradientMatrix.setTranslate(0, offset);
                    if (gridGradient != null) {
                        gridGradient.setLocalMatrix(gradientMatrix);
                    }
                    if (scanGradient != null) {
                        scanGradient.setLocalMatrix(gradientMatrix);
                    }
                    invalidate();
                }

            }
        });
        scanAnimator.start();
    }

    /**
     * 设置边界样式
     *
     * @param color
     * @param width
     * @param frameRatio 标点大小
     */
    public void setBoundaryStyle(int color, int width, float frameRatio) {
        // The fields and boundaryPaint change here. The corner path keeps its old corner
        // length until it is rebuilt.
        this.boundaryColor = color;
        this.boundaryStrokeWidth = width;
        boundaryPaint.setColor(color);
        boundaryPaint.setStrokeWidth(width);
        this.frameRatio = frameRatio;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after cancel, so a view attached again after onDetachedFromWindow
        // resumes scanning. Before the first layout the animator is still null, and layout starts
        // it instead.
        if (scanAnimator != null && !scanAnimator.isStarted()) {
            scanAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        // Cancelling on detach stops the endless ticks from invalidating a view that has left the
        // window.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // boundaryPath is null before the first layout, and also after setBoundarySize or
        // setBoundaryMarginTop until the next layout, so nothing is drawn then.
        if (frameRect == null || boundaryPath == null) {
            return;
        }
        // The strips surround frameRect, not boundaryRect.
        if (outsideBlur) {
            for (Rect r : maskRects) {
                canvas.drawRect(r, maskPaint);
            }
        }
        canvas.drawPath(boundaryPath, boundaryPaint);
        switch (scanStyle) {
            case SCAN_STYLE_GRID:
            // Unknown style values fall through to drawing the grid only.
            default:
                buildGrid();
                canvas.drawPath(gridPath, gridPaint);
                break;
            case SCAN_STYLE_MASK:
                buildScanGradient();
                canvas.drawRect(frameRect, scanPaint);
                break;
            case SCAN_STYLE_GRID_AND_MASK:
                buildGrid();
                buildScanGradient();
                canvas.drawPath(gridPath, gridPaint);
                canvas.drawRect(frameRect, scanPaint);
                break;
        }
        // The tip is centred on the boundary, with topY 30 dp below the boundary's bottom edge.
        drawLines(tipPaint, canvas,boundaryRect.centerX(), boundaryRect.bottom+ArUtils.dip2px(getContext(),30),Paint.Align.CENTER,tipText == null?"":tipText);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewHeight = getMeasuredHeight();
        int viewWidth = getMeasuredWidth();
        int minWidthOrHeight = viewHeight > viewWidth ? viewWidth : viewHeight;
        int currentFrameSize = frameSize;
        // A view of 1080x1920 with frameSize 1200 exceeds the 1080 short side, so the frame
        // becomes 864 px at left 108 and top 528.
        if (currentFrameSize == 0) {
            frameRect.set(0, 0, viewWidth, viewHeight);
        } else {
            if (currentFrameSize < 0 || currentFrameSize >= minWidthOrHeight) {
                currentFrameSize = (int) (minWidthOrHeight * 0.8f);
            }

            int frameLeft = (viewWidth - currentFrameSize) / 2;
            int frameTop = (viewHeight - currentFrameSize) / 2;
            frameRect.set(frameLeft, frameTop, frameLeft + currentFrameSize, frameTop + currentFrameSize);
        }
        if (boundarySize == 0){
            // This copies the frame, so the boundary follows the frame on later layouts.
            boundaryRect.set(frameRect);
        } else {
            // The clamp is written back into boundarySize, so the smaller value stays for later
            // layouts; a short side of 1080 gives 810.
            if (boundarySize < 0 || boundarySize >= minWidthOrHeight){
                boundarySize = minWidthOrHeight*6/8;
            }

            // Centred horizontally only, with the top taken from boundaryMarginTop.
            int frameLeft = (viewWidth - boundarySize) / 2;
            int frameTop = boundaryMarginTop;
            boundaryRect.set(frameLeft, frameTop, frameLeft + boundarySize, frameTop + boundarySize);
        }

        // The strips are built from frameRect, so they leave exactly the frame uncovered.
        maskRects[0].set(0, frameRect.top, frameRect.left, frameRect.bottom);
        maskRects[1].set(0, 0, viewWidth, frameRect.top);
        maskRects[2].set(frameRect.right, frameRect.top, viewWidth, frameRect.bottom);
        maskRects[3].set(0, frameRect.bottom, viewWidth, viewHeight);
        // On a size or position change, the cached geometry built for the old frame is dropped,
        // and buildCorners and onDraw rebuild it.
        if (changed) {
            boundaryPath = null;
            gridPath = null;
            gridGradient = null;
            scanGradient = null;
        }
        buildCorners();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default measuring, so the view takes the size the parent's spec gives.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBoundaryMarginTop(int boundaryMarginDp) {
        // Input is in dp, and 0 or a negative value gives 0 px. Dropping the corner path makes
        // buildCorners rebuild it on the requested layout, even if that layout reports no change.
        boundaryMarginTop = boundaryMarginDp<=0?0:ArUtils.dip2px(getContext(),boundaryMarginDp);
        boundaryPath = null;
        requestLayout();
    }

    public void setBoundarySize(int boundarySizeDp) {
        // Input is in dp. A value of 0 restores the frame-copy rule, and a value at or above the
        // short side is clamped at the next layout.
        boundarySize = ArUtils.dip2px(getContext(),boundarySizeDp);
        boundaryPath = null;
        requestLayout();
    }

    /**
     * 设置动画时长
     *
     * @param scanDuration
     */
    public void setScanAnimatorDuration(int scanDuration) {
        // Only an animator created after this call uses the new duration, and a running one keeps
        // its own.
        this.scanDuration = scanDuration;
    }

    /**
     * 设置矩形框颜色
     *
     * @param scanBoundaryColor
     */
    public void setScanBoundaryColor(int scanBoundaryColor) {
        // Changes the paint only, and the boundaryColor field keeps its old value.
        boundaryPaint.setColor(scanBoundaryColor);
    }

    /**
     * 设置动画颜色
     *
     * @param scanColorId
     */
    public void setScanColor(int scanColorId) {
        // Takes a colour resource id, and the grid band picks it up only when gridGradient is next
        // built after a layout change.
        scanColor = getResources().getColor(scanColorId);
    }

    /**
     * 设置网格密度
     *
     * @param scanGridDensity
     */
    public void setScanGridDensity(int scanGridDensity) {
        // Used when gridPath is next built, which happens after a layout change.
        gridDensity = scanGridDensity;
    }

    /**
     * 设置动画类型
     *
     * @param mScanStyle
     */
    public void setScanStyle(int mScanStyle) {
        // No redraw is requested, so the next onDraw uses the new style and builds any missing
        // grid or gradient on demand.
        scanStyle = mScanStyle;
    }


    /**
     * 设置提示的内容
     *
     * @param scanTipText
     */
    public void setScanTipText(String scanTipText) {
        // Shown on the next draw, and null draws an empty line.
        this.tipText = scanTipText;
    }

    /**
     * 设置提示的颜色
     *
     * @param scanTipTextColor
     */
    public void setScanTipTextColor(int scanTipTextColor) {
        tipPaint.setColor(scanTipTextColor);
    }


    /**
     * 设置提示字体的大小
     *
     * @param scanTipTextSizeInPx
     */
    public void setScanTipTextSize(float scanTipTextSizeInPx) {
        // The size is in pixels, while the default set in readAttributes is 15 dp.
        tipPaint.setTextSize(scanTipTextSizeInPx);
    }


}
