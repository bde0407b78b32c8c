/*
 * Draws a circular progress indicator made of a full background ring and a progress arc over it,
 * which is either an open arc or a filled wedge. The middle can hold a square, a bitmap or a
 * percentage label. Colours, sizes, limits and flags come from XML attributes that the constructor
 * reads once. The setters change the same fields, and onDraw reads all of them on each pass
 * through one shared Paint. Only setProgress and setSquareIsDisplayable ask for a redraw, so other
 * changes show on the next draw. setProgress uses postInvalidate, so it may be called off the UI
 * thread.
 */
package com.netease.insightar.commonbase.widgets.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.insightar.R;

/**
 * 控制圆环长度
 */
public class RecordingProgressBar extends View
{

	/**
	 * 画笔对象
	 */
	private Paint paint;

	private int ringColor; // 环颜色
	private int ringProgressColor; // 进度条颜色
	private int textColor;// 文字颜色
	private float textSize;// 文字大小
	private float ringWidth;// 圆环宽度
	private float centerSquareWidth; // 中心正方形的宽度

	private int max;// 最大进度
	private int progress;// 当前进度
	private boolean textIsDisplayable;// 是否显示中间的进度
	private boolean squareIsDisplayable;// 是否显示中心正方形，
										// 如果不显示，用本类操作）
	private int style;
	private Bitmap centerImage; // 中心图片
	private int centreColor; // 内部填充色
	/**
	 * Degrees where arcs begin, measured clockwise from the 3 o'clock direction as Canvas.drawArc
	 * does, so the default -90 starts at the top.
	 */
	private int startAngle; // 起始角度

    /**
     * STYLE_STROKE and STYLE_FILL are the values onDraw matches against style, and the percentage
     * label appears only with STYLE_STROKE.
     */
    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;
	
	public RecordingProgressBar(Context context)
	{
		this(context, null);
	}

	public RecordingProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RecordingProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// One Paint is reused for every shape and for the text, so onDraw sets the style and
		// colour before each draw.
		paint = new Paint();

		/**
		 * 获取自定义属性和使用
		 */
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.InsightRoundProgressBar);

		// 获取自定义属性和默认值
		ringColor = mTypedArray.getColor(R.styleable.InsightRoundProgressBar_insight_ringColor, 0xffdbecff);
		ringProgressColor = mTypedArray.getColor(R.styleable.InsightRoundProgressBar_insight_ringProgressColor, 0xff57b6ff);
		textColor = mTypedArray.getColor(R.styleable.InsightRoundProgressBar_insight_textColor, 0xFFFFFFFF);
		// getDimension returns pixels, and the fallbacks 25 and 5 are used as pixels too, not
		// scaled by density.
		textSize = mTypedArray.getDimension(R.styleable.InsightRoundProgressBar_insight_textSize, 25);
		ringWidth = mTypedArray.getDimension(R.styleable.InsightRoundProgressBar_insight_ringWidth, 5);
		centerSquareWidth = mTypedArray.getDimension(R.styleable.InsightRoundProgressBar_insight_centerSquareWidth, 5);
		// Default max of 100 makes progress read directly as a percentage.
		max = mTypedArray.getInteger(R.styleable.InsightRoundProgressBar_insight_max, 100);
		progress = mTypedArray.getInt(R.styleable.InsightRoundProgressBar_insight_progress, 0);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.InsightRoundProgressBar_insight_textIsDisplayable, false);
		squareIsDisplayable = mTypedArray.getBoolean(R.styleable.InsightRoundProgressBar_insight_squareIsDisplayable, false);
		style = mTypedArray.getInt(R.styleable.InsightRoundProgressBar_insight_style, 0);
		centreColor = mTypedArray.getColor(R.styleable.InsightRoundProgressBar_insight_centreColor, 0);

		startAngle = mTypedArray.getInt(R.styleable.InsightRoundProgressBar_insight_startAngle, -90);
		Drawable centerImageSrcDrawable =  mTypedArray.getDrawable(R.styleable.InsightRoundProgressBar_insight_centerImageSrc);
		// A drawable that is not a BitmapDrawable is rasterised once here by setCenterImage.
		if (centerImageSrcDrawable != null){
			setCenterImage(centerImageSrcDrawable);
		}
		// Recycle only after every attribute has been read, because the TypedArray must not be
		// used afterwards.
		mTypedArray.recycle();
	}

	public int getCircleColor()
	{
		return ringColor;
	}

	public int getCircleProgressColor()
	{
		return ringProgressColor;
	}

	public synchronized int getMaxProgress()
	{
		return max;
	}

	public synchronized int getProgress()
	{
		return progress;
	}

	public float getRingWidth()
	{
		return ringWidth;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public float getTextSize()
	{
		return textSize;
	}

	@Override
	/**
	 * 画进度条
	 */
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The centre comes from the width alone and is used for both axes, so the ring sits in a
		// square at the top of a view taller than it is wide.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// The stroke straddles the radius. Width 200 with ringWidth 5 gives centre 100 and radius
		// 95, so the ring covers 92.5 to 97.5 and leaves a margin of 2.5 px.
		int radius = (int) (centre - ringWidth); // 圆环的半径

		//画中心填充
		if(centreColor != 0){
			// The fill is drawn before the ring so the ring stroke overlaps its edge, and a
			// centreColor of 0 (fully transparent) skips it.
			paint.setAntiAlias(true);  //消除锯齿
			paint.setColor(centreColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centre, centre, radius, paint);
		}

		paint.setColor(ringColor);// 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(ringWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		/**
		 * 画圆圈进度
		 */
		paint.setStrokeWidth(ringWidth); // 设置画线的宽度
		paint.setColor(ringProgressColor); // 设置进度的颜色
		// The oval is the circle's bounding box, so the arcs follow the same radius as the ring.
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
		switch (style){
			case STYLE_STROKE:{
				paint.setStyle(Paint.Style.STROKE);
				// Integer math is done before the float conversion: progress 33 of max 100 gives
				// 118 degrees, not 118.8. A max of 0, or a style other than 0 or 1, draws no
				// arc.
				canvas.drawArc(oval, startAngle, max == 0 ? 0 : 360 * progress
						/ max, false, paint); // 根据进度画圆弧
				break;
			}
			case STYLE_FILL:{
				// FILL_AND_STROKE grows the wedge by half the stroke width, so with useCenter true
				// it reaches the ring's outer edge. Progress 25 of max 100 gives a 90-degree
				// wedge.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Progress 0 skips the draw, and max 0 also skips it, which avoids dividing by
				// zero.
				if (progress != 0 && max != 0)
					canvas.drawArc(oval, startAngle, 360 * progress
							/ max, true, paint); // 根据进度画圆弧
				break;
			}
		}

		int left;
		int top;
		// The square takes priority over the centre image, so at most one of them is drawn.
		if (squareIsDisplayable) {
			/**
			 * 画矩形框
			 */
			paint.setStyle(Paint.Style.FILL);
			float left2 = centre - centerSquareWidth / 2;
			float top2 = centre - centerSquareWidth / 2;
			// drawRect takes the right and bottom edges, so width2 and height2 hold coordinates.
			// Centre 100 with centerSquareWidth 40 gives 80 to 120 on each axis.
			float width2 = centre + centerSquareWidth / 2;
			float height2 = centre + centerSquareWidth / 2;
			// The square is filled in the current paint colour, which is ringProgressColor at this
			// point.
			canvas.drawRect(left2, top2, width2, height2, paint); // 绘制正方形
		} else {
			if (centerImage != null){
				// The image is centred on the view's real width and height, unlike the ring, which
				// uses the width for both axes.
				left = getWidth() / 2 - centerImage.getWidth() / 2;
				top = getHeight() / 2 - centerImage.getHeight() / 2;
				canvas.drawBitmap(centerImage, left, top, paint);
			}
		}



		/**
		 * 画中间百分比的文字
		 */
		if (textIsDisplayable
				&& style == STYLE_STROKE) {
			// The paint style is not reset here, so the text uses the style left by the earlier
			// steps: STROKE after the arc, FILL after the square.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
			// Truncates: 2 of 3 shows 66%. A max of 0 shows 0%.
			int percent = max == 0 ? 0 : progress * 100 / max;

			//计算文字的x，y，宽，高，来确定文字所在位置
			String ff = percent + "%";
			float text_width = paint.measureText(ff);
			float text_x = centre - text_width / 2;
			// Half the text size below the centre is used as the baseline to roughly centre the
			// digits, and font metrics are not consulted.
			float baseline_y = centre + textSize / 2;
			canvas.drawText(percent + "%", text_x,
						baseline_y, paint);
		}
	}

	public void setCenterImage(int centerImageRes){
		// Resolves the resource to a Drawable and goes through the Drawable overload, so
		// non-bitmap resources are rasterised too.
		setCenterImage(getResources().getDrawable(centerImageRes));
	}

	public void setCenterImage(Bitmap centerImage){
		// Stored as given without a redraw, and null removes the image from onDraw.
		this.centerImage = centerImage;
	}

	public void setCenterImage(Drawable drawable){
		// A BitmapDrawable's own bitmap is used directly, at its own pixel size.
		if (drawable instanceof BitmapDrawable) {
			this.centerImage = ((BitmapDrawable)drawable).getBitmap();
			return;
		}
		// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no fixed size, so
		// Math.max keeps the bitmap at least 1x1. The drawable is drawn into it only once, so
		// later changes to the drawable are not seen.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		this.centerImage = bitmap;
	}

	public void setCenterSquareWidth(int width){
		this.centerSquareWidth = width;
	}

	public void setCircleColor(int ringColor)
	{
		this.ringColor = ringColor;
	}

	public void setCircleProgressColor(int ringProgressColor)
	{
		this.ringProgressColor = ringProgressColor;
	}

	/**
	 * A max of 0 is accepted; onDraw then draws no progress.
	 */
	public synchronized void setMaxProgress(int max)
	{
		if (max < 0)
		{
			throw new IllegalArgumentException("进度必须大于等于0");
		}
		// Stored progress is not clamped here, so lowering max below it leaves progress larger
		// than max until the next setProgress call.
		this.max = max;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步， 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress)
	{
		if (progress < 0)
		{
			throw new IllegalArgumentException("进度必须大于等于0");
		}

		// Values above max are clamped, so with max 100 a call with 150 stores 100.
		if (progress > max)
		{
			progress = max;
		}
		// After the clamp this check always holds, so every non-negative call stores the value and
		// requests a redraw.
		if (progress <= max)
		{
			this.progress = progress;
			// postInvalidate queues the redraw for the UI thread, which is what lets this be
			// called from a worker thread.
			postInvalidate();
		}

	}

	public void setRingWidth(float ringWidth)
	{
		this.ringWidth = ringWidth;
	}

	public void setSquareIsDisplayable(boolean squareIsDisplayable) {
		this.squareIsDisplayable = squareIsDisplayable;
		// invalidate must be called on the UI thread, unlike the postInvalidate used in
		// setProgress.
		invalidate();
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
	}

}
