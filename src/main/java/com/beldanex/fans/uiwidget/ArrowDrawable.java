/*
 * Draws a filled rounded rectangle, with an optional straight or curve-tipped arrow on one side,
 * for use as a view background. Callers set the size, arrow geometry, direction and radius through
 * chained setters, then call buildPath, which rebuilds bodyPath from the rectangle plus arrowPath.
 * draw only fills the bodyPath left by the last build, so setter changes appear only after
 * buildPath runs again. attachTo installs the drawable as a view's background and pads the arrow
 * side so content stays inside the rectangle.
 */
package com.beldanex.fans.uiwidget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

public class ArrowDrawable extends Drawable {
    /**
     * When this is non-null, each guarded method first offers the call to PatchProxy and skips its
     * own body if the proxy reports the call as supported.
     */
    public static ChangeQuickRedirect patchRedirect;

    /** 整体图形宽 */
    public float width;
    /** 整体图形高 */
    public float height;
    /** 箭头是否是曲线的 */
    public boolean curved;

    /** 箭头指向的方向 */
    public ArrowDirection direction = ArrowDirection.NONE;
    /** 箭头的高 */
    public float arrowHeight = 0;
    /** 箭头的宽 */
    public float arrowWidth;
    /** 箭头的偏移位置 */
    public float offsetY;
    /**
     * Left x of the arrow's base, used only for UP and DOWN arrows. offsetY is the top y of the
     * base and is used only for LEFT and RIGHT arrows.
     */
    public float offsetX;
    /** 是否绘制箭头 */
    public boolean arrowEnabled;

    /** 圆角半径 */
    public float radius;
    /** 填充整体图形的画笔 */
    public Paint paint;

    /** 最终绘制的路径（矩形加箭头） */
    public Path bodyPath;
    /** 绘制箭头路径 */
    public Path arrowPath;

    /**
     * Both paths start empty, so draw fills nothing until buildPath runs. arrowEnabled is true,
     * but with arrowHeight 0 and direction NONE no arrow is built until those are set.
     */
    public ArrowDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        bodyPath = new Path();
        arrowPath = new Path();
        radius = 0;
        arrowEnabled = true;
    }

    /**
     * Closes the current contours and swaps in fresh empty paths, so each build starts from
     * nothing instead of appending to the previous shape.
     */
    public void resetPaths() {
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect,
                false, "10250", new Class[0], void.class)
                .isSupported) {
            return;
        }
        if (arrowPath != null) {
            arrowPath.close();
            bodyPath.close();
        }
        arrowPath = null;
        bodyPath = null;
        arrowPath = new Path();
        bodyPath = new Path();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{canvas}, this,
                patchRedirect, false, "10244", new Class[]{Canvas.class},
                void.class).isSupported) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SCREEN);
        // An empty bodyPath means buildPath has not run yet, so only the transparent fill above is
        // applied.
        if (!bodyPath.isEmpty()) {
            canvas.drawPath(bodyPath, paint);
        }
    }

    /**
     * Starts from a rectangle covering the whole width by height. The side that carries the arrow
     * is then pulled in by the arrow's depth, so the arrow tip lands on the original outer edge.
     * The rectangle is finally added with rounded corners, and the arrow is added as a second
     * contour.
     */
    public void buildPath() {
        if (patchRedirect != null && PatchProxy.proxy(new Object[0], this, patchRedirect, false,
                "10249", new Class[0], void.class)
                .isSupported) {
            return;
        }
        RectF rectF = new RectF();
        //去掉原有路径
        resetPaths();
        //背景矩形
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = width;
        rectF.bottom = height;

        float offsetPadding = 0;
        float curvePadding = 0;
        // Paddings only shape the curved tip. Example for LEFT with arrowWidth 12 and arrowHeight
        // 18: offsetPadding is 12/3 = 4 and curvePadding is 18/2/3 = 3. For UP with the same
        // sizes: offsetPadding is 12/2/3 = 2 and curvePadding is 18/3 = 6.
        if (curved) {
            switch (direction) {
                case LEFT:
                case RIGHT:
                    offsetPadding = arrowWidth / 3f;
                    curvePadding = arrowHeight / 2f / 3f;
                    break;
                case DOWN:
                case UP:
                default:
                    offsetPadding = arrowWidth / 2f / 3f;
                    curvePadding = arrowHeight / 3f;
            }
        }
        // No arrow is built if either arrow size is 0 or the arrow is disabled. For NONE no case
        // matches, so only the rectangle is produced.
        if (arrowHeight != 0 && arrowWidth != 0 && arrowEnabled) {
            switch (direction) {
                case LEFT:
                    // Example with width 100, height 40, arrowWidth 8, arrowHeight 12 and offsetY
                    // 10: the rectangle becomes (8,0,100,40). The arrow's base runs from (8,10) to
                    // (8,22) and its tip sits at (0,16). When curved, the tip becomes a quadratic
                    // bend with (0,16) as its control point.
                    rectF.left = arrowWidth;
                    arrowPath.moveTo(arrowWidth, offsetY);
                    if (curved) {
                        arrowPath.lineTo(offsetPadding, offsetY + arrowHeight / 2 - curvePadding);
                        arrowPath.quadTo(0, offsetY + arrowHeight / 2, offsetPadding,
                                offsetY + arrowHeight / 2 + curvePadding);
                    } else {
                        arrowPath.lineTo(0, offsetY + arrowHeight / 2);
                    }
                    arrowPath.lineTo(rectF.left, offsetY + arrowHeight);

                    // These segments run along the rectangle's own edge, so the filled arrow
                    // contour adds area only in the triangle outside the rectangle.
                    arrowPath.lineTo(rectF.left, rectF.bottom);
                    arrowPath.lineTo(rectF.left, 0);
                    break;
                case RIGHT:
                    // Mirror of LEFT. The rectangle's right edge moves in by arrowWidth, and the
                    // tip touches x = width.
                    rectF.right = width - arrowWidth;
                    arrowPath.moveTo(width - arrowWidth, offsetY);
                    if (curved) {
                        arrowPath.lineTo(width - offsetPadding, offsetY + arrowHeight / 2 - curvePadding);
                        arrowPath.quadTo(width, offsetY + arrowHeight / 2, width - offsetPadding,
                                offsetY + arrowHeight / 2 + curvePadding);
                    } else {
                        arrowPath.lineTo(width, offsetY + arrowHeight / 2);
                    }
                    arrowPath.lineTo(rectF.right, offsetY + arrowHeight);

                    arrowPath.lineTo(rectF.right, rectF.bottom);
                    arrowPath.lineTo(rectF.right, 0);
                    break;
                case UP:
                    // Example with offsetX 20, arrowWidth 12 and arrowHeight 6: the rectangle's
                    // top moves to 6, the base runs from (20,6) to (32,6), and the tip sits at
                    // (26,0).
                    rectF.top = arrowHeight;
                    arrowPath.moveTo(offsetX, arrowHeight);
                    if (curved) {
                        arrowPath.lineTo(offsetX + arrowWidth / 2 - offsetPadding, curvePadding);
                        arrowPath.quadTo(offsetX + arrowWidth / 2, 0, offsetX + arrowWidth / 2 + offsetPadding,
                                curvePadding);
                    } else {
                        arrowPath.lineTo(offsetX + arrowWidth / 2, 0);
                    }
                    arrowPath.lineTo(offsetX + arrowWidth, rectF.top);


                    arrowPath.lineTo(width, rectF.top);
                    arrowPath.lineTo(0, rectF.top);
                    break;
                case DOWN:
                    // Mirror of UP. The rectangle's bottom moves up by arrowHeight, and the tip
                    // touches y = height.
                    rectF.bottom = height - arrowHeight;
                    arrowPath.moveTo(offsetX, height - arrowHeight);
                    if (curved) {
                        arrowPath.lineTo(offsetX + arrowWidth / 2 - offsetPadding, height - curvePadding);
                        arrowPath.quadTo(offsetX + arrowWidth / 2, height, offsetX + arrowWidth / 2 + offsetPadding,
                                height - curvePadding);
                    } else {
                        arrowPath.lineTo(offsetX + arrowWidth / 2, height);
                    }
                    arrowPath.lineTo(offsetX + arrowWidth, rectF.bottom);
                    arrowPath.lineTo(width, rectF.bottom);
                    arrowPath.lineTo(0, rectF.bottom);
                    break;
            }
        }
        RectF realRectF = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        // The same radius is used for every corner, including the ones beside the arrow. The arrow
        // contour is merged into bodyPath, so a single drawPath fills both shapes with the same
        // paint.
        bodyPath.addRoundRect(realRectF, radius, radius, Path.Direction.CW);
        bodyPath.addPath(arrowPath);
    }

    @Override
    public void setAlpha(int alpha) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{alpha}, this, patchRedirect, false,
                "10245", new Class[]{int.class}, void.class)
                .isSupported) {
            return;
        }
        // Only the paint's alpha changes, so the new value applies to the next draw without a
        // rebuild.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{colorFilter}, this,
                patchRedirect, false, "10246", new Class[]{ColorFilter.class},
                void.class).isSupported) {
            return;
        }
        paint.setColorFilter(colorFilter);

    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the paint color, so the framework does not
        // treat the drawable as covering its bounds.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns this so it can be chained with the geometry setters. If paint has been replaced with
     * null, the color is silently dropped.
     */
    public ArrowDrawable setColor(@ColorInt int color) {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{color}, this,
                    patchRedirect, false, "10247", new Class[]{int.class},
                    ArrowDrawable.class);
            if (proxyResult.isSupported) {
                return (ArrowDrawable) proxyResult.result;
            }
        }
        if (paint != null) {
            paint.setColor(color);
        }
        return this;
    }

    /**
     * A shader set on the paint supplies the fill in place of the flat color.
     */
    public ArrowDrawable setShader(Shader shader) {
        if (patchRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{shader}, this,
                    patchRedirect, false, "10248", new Class[]{Shader.class},
                    ArrowDrawable.class);
            if (proxyResult.isSupported) {
                return (ArrowDrawable) proxyResult.result;
            }
        }
        if (paint == null) {
            return this;
        }
        paint.setShader(shader);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        // Truncates the float size, so a width of 99.7 reports 99.
        return (int) width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    /**
     * Replaces only the padding on the arrow's side with the arrow's depth, dropping whatever
     * padding that side had before. NONE leaves all padding unchanged. The arrow itself appears
     * only if buildPath has run with the same sizes.
     */
    public void attachTo(View view) {
        if (patchRedirect != null && PatchProxy.proxy(new Object[]{view}, this, patchRedirect,
                false, "10251", new Class[]{View.class}, void.class)
                .isSupported) {
            return;
        }
        if (view == null) {
            return;
        }
        view.setBackground(this);
        switch (direction) {
            case LEFT:
                view.setPadding((int) arrowWidth, view.getPaddingTop(), view.getPaddingRight(),
                        view.getPaddingBottom());
                break;
            case RIGHT:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        (int) arrowWidth, view.getPaddingBottom());
                break;
            case UP:
                view.setPadding(view.getPaddingLeft(), (int) arrowHeight, view.getPaddingRight(),
                        view.getPaddingBottom());
                break;
            case DOWN:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        (int) arrowHeight);
                break;
        }
    }

    //region getter and setter
    public ArrowDirection getDirection() {
        return direction;
    }

    public ArrowDrawable setDirection(ArrowDirection direction) {
        this.direction = direction;
        return this;
    }

    public float getArrowHeight() {
        return arrowHeight;
    }

    public ArrowDrawable setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        return this;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public ArrowDrawable setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public ArrowDrawable setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public ArrowDrawable setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        return this;
    }

    /**
     * Total height including an UP or DOWN arrow. It is stored as a float and takes effect at the
     * next buildPath.
     */
    public ArrowDrawable setHeight(int height) {
        this.height = height;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public ArrowDrawable setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public ArrowDrawable setCurved(boolean curved) {
        this.curved = curved;
        return this;
    }

    public ArrowDrawable setArrowEnabled(boolean arrowEnabled) {
        this.arrowEnabled = arrowEnabled;
        return this;
    }

    /**
     * Total width including a LEFT or RIGHT arrow. Like the other setters, it does not rebuild the
     * paths.
     */
    public ArrowDrawable setWidth(int width) {
        this.width = width;
        return this;
    }
    //endregion

    //region enums
    public static enum ArrowDirection {
        /**
         * NONE produces only the rounded rectangle and adds no padding in attachTo.
         */
        LEFT, RIGHT, UP, DOWN, NONE;

        public static ChangeQuickRedirect patchRedirect;
    }

    //endregion

}
