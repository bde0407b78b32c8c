/*
 * Shows a row of single-digit input boxes for a verification code, with an optional
 * countdown/resend label and an error label beneath the row. initBox reads attributes and clamps
 * sizes, then initSmsCodeView builds one SmsCodeEditText per digit in digitCodeContainer. Each box
 * reports back through onTextChange and onFocusChange, which move the shared currentIndex cursor,
 * keep focus on that box and, once the last box fills, pass the joined code to the
 * DigitCodeCheckListener. scheduleTimer starts countdownTask ticking once per second on timerHandler,
 * and releaseTimer stops it on detach. Each method first returns early when changeQuickRedirect is
 * set and PatchProxy reports the call as supported.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.antui.basic.AULinearLayout;
import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.beldanex.fans.R;
import com.beldanex.fans.util.DimenUtil;
import com.beldanex.fans.util.FocusHelper;
import com.beldanex.fans.foundation.logger.SpmTracker;

public class DigitCodeInputBox extends AURelativeLayout implements DigitCodeCheckListener.DigitInnerCheckListener, IFansInputFocus {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 输入框间距
     */
    public float digitSpacing;

    /**
     * 验证码位数
     */
    public int digitCount = 4;

    /**
     * Index of the box that holds focus and receives input; onTextChange keeps it within 0 to
     * digitCount - 1, and cleanCode and initSmsCodeView reset it to 0.
     */
    public int currentIndex = 0;

    public String resendText;

    /**
     * Seconds the countdown starts from; scheduleTimer copies it into countdownSeconds, and
     * setResendEnabled(false) shows this total rather than the remaining seconds.
     */
    public int countdownTotal;

    public float enabledTextSize;

    public int enabledTextColor;

    public float disabledTextSize;

    public int disabledTextColor;

    @ColorInt
    public int circleColor;

    public float circleStrokeWidth;

    public float strokeWidth;

    public float boxWidth;

    public int textColor;

    public float boxHeight;
    /**
     * Chooses where the gap rectangle sits in a painted box. 1 centres it vertically, and 0 ends
     * up with the same centred rectangle because its case falls through into case 1. Other values
     * leave no gap rectangle.
     */
    public int borderMode;

    public int borderColor;

    public float borderGap;

    public float minSize;

    /**
     * Drawable used as each box's background. -1 means none, in which case boxes are painted with
     * a border Paint instead and the circle attributes are not read.
     */
    @DrawableRes
    public int boxBackgroundRes;

    public String countdownFormat;

    AULinearLayout digitCodeContainer;

    TextView timeShowView;

    TextView errorShowView;

    DigitCodeCheckListener bizCheckListener;

    /**
     * One status object shared by every box through setHyperSMSStatus; onTextChange resets it when
     * the cursor drops below 0 and whenever the code is completed.
     */
    public SmsCodeEditText.HyperSmsStatus hyperSmsStatus = new SmsCodeEditText.HyperSmsStatus();

    /**
     * Reads no attributes and builds no boxes, so digitCodeContainer stays null until
     * initSmsCodeView runs, for example through setDigitCodeCount.
     */
    public DigitCodeInputBox(Context context) {
        super(context);
    }

    /**
     * Keeps both box sides at least minSize, keeps the stroke no wider than the box, and sets
     * borderGap to 2 when it exceeds the box height. For example, minSize 20, boxWidth 15 and
     * strokeWidth 25 become boxWidth 20 and strokeWidth 20. Must run before initSmsCodeView, which
     * sizes the boxes from these fields.
     */
    public final void clampSizes() {
        if (boxHeight < minSize) {
            boxHeight = minSize;
        }
        if (boxWidth < minSize) {
            boxWidth = minSize;
        }
        if (strokeWidth > boxWidth) {
            strokeWidth = boxWidth;
        }
        if(borderGap > boxHeight){
            borderGap =2;
        }

    }

    /**
     * Shrinks the spacing between boxes when the row would not fit the given width. A width of 0
     * (not yet laid out) falls back to fillWidth. Spacing only ever decreases here; it never grows
     * back.
     */
    public final void updateDigitSpacing(int width, int fillWidth) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{width, fillWidth}, this, changeQuickRedirect, false, "10276", new Class[]{int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        if (width == 0) {
            width = fillWidth;
        }
        // Space left after the boxes, divided among the digitCount - 1 gaps. With width 300,
        // boxWidth 60 and 4 digits this gives (300 - 240) / 3 = 20.
        float digitSpacing = (width - this.boxWidth * digitCount) / (digitCount - 1);
        if (digitSpacing < this.digitSpacing) {
            this.digitSpacing = digitSpacing;
            int childrenCount = digitCodeContainer.getChildCount();
            // Starts at 1 because the first box has no left margin. The new margin is written into
            // the existing LayoutParams, and boxes built later by initSmsCodeView take it from
            // digitSpacing.
            for (int index = 1; index < childrenCount; index++) {
                View view = digitCodeContainer.getChildAt(index);
                if (view != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = (int) this.digitSpacing;
                }
            }
        }
    }

    /**
     * Switches the label between two states: the clickable resend text with enabled size and
     * colour, or the non-clickable countdown text with disabled size and colour. Does nothing
     * before initTimeView has created the label.
     */
    public final void setResendEnabled(boolean clickable) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{clickable}, this, changeQuickRedirect, false, "10281", new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (timeShowView == null) {
            return;
        }
        timeShowView.setClickable(clickable);
        if (clickable) {
            timeShowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, enabledTextSize);
            timeShowView.setTextColor(enabledTextColor);
            timeShowView.setText(resendText);
            SpmTracker.bindSpm(timeShowView, "a2811.b35337.c90240.d186934");
        } else {
            timeShowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, disabledTextSize);
            timeShowView.setTextColor(disabledTextColor);
            // Shows the full countdownTotal; for example, a format of "%ss" with 60 gives "60s".
            // Once the timer is scheduled, countdownTask replaces it with the remaining seconds on
            // each tick.
            timeShowView.setText(String.format(countdownFormat, countdownTotal));
        }
    }

    /**
     * Empties every box, moves the cursor back to the first box and optionally focuses it. Off the
     * main thread, the same call is posted to this view and runs later on the UI thread, so
     * callers on other threads see the change asynchronously.
     */
    public void cleanCode(final boolean resetFocus) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{resetFocus}, this, changeQuickRedirect, false, "10287", new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Clears from the last box down to the first. Each child is cast to EditText, so the
            // container must hold exactly digitCount edit boxes.
            for (int index = digitCount - 1; index >= 0; index--) {
                EditText edit = ((EditText) digitCodeContainer.getChildAt(index));
                edit.setText(null);
            }
            currentIndex = 0;
            if (resetFocus) {
                FocusHelper.focusView(digitCodeContainer.getChildAt(0));
            }
        } else {
            this.post(new Runnable() {
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10295", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    cleanCode(resetFocus);
                }
            });
        }
    }

    /**
     * Reports the box at currentIndex as the view that should really take focus for this widget.
     */
    @Override
    public View getFocusRealView() {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10292", new Class[0], View.class);
            if (proxyResult.isSupported) {
                return (View) proxyResult.result;
            }
        }
        return digitCodeContainer.getChildAt(currentIndex);
    }

    public void hideDigitCodeError() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10291", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (errorShowView != null) {
            errorShowView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the styleable attributes into the fields, clamps sizes and builds the boxes, then
     * optionally adds the countdown label and the error label. Without an AttributeSet nothing is
     * read or built, leaving the widget empty as with the one-argument constructor.
     */
    public void initBox(Context context, AttributeSet attrs) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{context, attrs}, this, changeQuickRedirect, false, "10275", new Class[]{Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            return;
        }
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DigitCodeInputBox);
        if (array == null) {
            return;
        }
        digitCount = array.getInt(R.styleable.DigitCodeInputBox_dcib04_digitCount, 4);
        minSize = array.getDimension(R.styleable.DigitCodeInputBox_dcib07_minSize, DimenUtil.dp2px(getContext(), 20));
        boxHeight = array.getDimension(R.styleable.DigitCodeInputBox_dcib05_boxHeight, DimenUtil.dp2px(getContext(), 56));
        boxWidth = array.getDimension(R.styleable.DigitCodeInputBox_dcib06_boxWidth, DimenUtil.dp2px(getContext(), 26));
        textColor = array.getColor(R.styleable.DigitCodeInputBox_dcib03_textColor, Color.BLACK);
        digitSpacing = array.getDimension(R.styleable.DigitCodeInputBox_dcib08_digitSpacing, DimenUtil.dp2px(getContext(), 39));
        borderColor = array.getColor(R.styleable.DigitCodeInputBox_dcib13_borderColor, Color.BLACK);
        borderGap = array.getDimension(R.styleable.DigitCodeInputBox_dcib15_borderGap, DimenUtil.dp2px(getContext(), 5));

        strokeWidth = array.getDimension(R.styleable.DigitCodeInputBox_dcib16_strokeWidth, DimenUtil.dp2px(getContext(), 25));
        borderMode = array.getInt(R.styleable.DigitCodeInputBox_dcib14_borderMode, 0);

        countdownTotal = array.getInt(R.styleable.DigitCodeInputBox_dcib17_countdownTotal, 60);
        disabledTextSize = array.getDimension(R.styleable.DigitCodeInputBox_dcib25_disabledTextSize, DimenUtil.dp2px(getContext(), 14));
        enabledTextSize = array.getDimension(R.styleable.DigitCodeInputBox_dcib20_enabledTextSize, DimenUtil.dp2px(getContext(), 14));
        disabledTextColor = array.getColor(R.styleable.DigitCodeInputBox_dcib23_disabledTextColor, Color.BLACK);
        enabledTextColor = array.getColor(R.styleable.DigitCodeInputBox_dcib19_enabledTextColor, Color.RED);
        countdownFormat = array.getString(R.styleable.DigitCodeInputBox_dcib22_countdownFormat);

        // The circle paint width and colour are read only when a background drawable is given;
        // otherwise they stay 0.
        boxBackgroundRes = array.getResourceId(R.styleable.DigitCodeInputBox_dcib02_boxBackground, -1);
        if (boxBackgroundRes != -1) {
            circleStrokeWidth = array.getDimension(R.styleable.DigitCodeInputBox_dcib01_circleStrokeWidth, DimenUtil.dp2px(getContext(), 5));
            circleColor = array.getColor(R.styleable.DigitCodeInputBox_dcib00_circleColor, Color.WHITE);
        }
        // A missing or empty format falls back to "%s", so String.format prints the bare number of
        // seconds.
        if (TextUtils.isEmpty(countdownFormat)) {
            countdownFormat = "%s";
        }
        resendText = array.getString(R.styleable.DigitCodeInputBox_dcib21_resendText);

        // Sizes are clamped before the boxes are built so every box uses the corrected values.
        clampSizes();
        initSmsCodeView();

        boolean showTime = array.getBoolean(R.styleable.DigitCodeInputBox_dcib18_showTime, true);
        if (showTime) {
            initTimeView(array.getDimension(R.styleable.DigitCodeInputBox_dcib05_boxHeight, DimenUtil.dp2px(getContext(), 45)));
        }

        String errorText = array.getString(R.styleable.DigitCodeInputBox_dcib11_errorText);
        if (!TextUtils.isEmpty(errorText)) {
            int errorTextColor = array.getColor(R.styleable.DigitCodeInputBox_dcib10_errorTextColor, Color.RED);
            // The error text size defaults to the disabled countdown size when no size of its own
            // is given.
            float errorTextSize = array.getDimension(R.styleable.DigitCodeInputBox_dcib09_errorTextSize, disabledTextSize);

            float errorTextGap = array.getDimension(R.styleable.DigitCodeInputBox_dcib12_errorTextGap, DimenUtil.dp2px(getContext(), 15));
            initErrorTips(errorText, errorTextSize, errorTextColor, errorTextGap);
        }
        array.recycle();
    }

    /**
     * Adds a hidden, centred label below the box row; showSmsCodeError and hideDigitCodeError only
     * toggle its visibility. Its size is applied in pixels.
     */
    public void initErrorTips(String errorText, float errorTextSize, @ColorInt int errorTextColor, float errorTextGap) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{errorText, errorTextSize, errorTextColor, errorTextGap}, this, changeQuickRedirect, false, "10280", new Class[]{String.class, Float.TYPE, Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        errorShowView = new TextView(getContext());
        errorShowView.setText(errorText);
        errorShowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
        errorShowView.setTextColor(errorTextColor);
        errorShowView.setVisibility(GONE);
        // -2 is WRAP_CONTENT for both sides, and the -1 passed to addRule is RelativeLayout.TRUE.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) errorTextGap, 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.digitCodeContainer);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(errorShowView, params);
    }

    public DigitCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBox(context, attrs);
    }

    public DigitCodeInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBox(context, attrs);
    }

    /**
     * Builds the boxes anew, reusing the container after removing its children or creating it on
     * first use. A digitCount of 0 or less builds nothing and keeps any earlier boxes. Ends by
     * moving the cursor to 0 and focusing the first box.
     */
    public void initSmsCodeView() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10278", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (digitCount <= 0) {
            return;
        }
        if (digitCodeContainer == null) {
            digitCodeContainer = new AULinearLayout(getContext());
        } else {
            digitCodeContainer.removeAllViews();
        }

        Paint boxPaint = null;
        Paint boxCirclePaint = null;
        RectF gapPosition = null;

        // Picks one of two looks shared by all boxes: a painted border when no background drawable
        // is set, or otherwise the drawable plus a circle paint.
        if (boxBackgroundRes == -1) {
            boxPaint = new Paint();
            boxPaint.setColor(borderColor);
            boxPaint.setStrokeWidth(strokeWidth);
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setAntiAlias(true);
        } else {
            boxCirclePaint = new Paint();
            boxCirclePaint.setColor(circleColor);
            boxCirclePaint.setStrokeWidth(circleStrokeWidth);
            boxCirclePaint.setStyle(Paint.Style.FILL);
            boxCirclePaint.setAntiAlias(true);
        }
        Paint textPaint = new Paint();
        // Digit text is drawn at twice minSize, independent of the box size.
        textPaint.setTextSize(minSize * 2);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < digitCount; i++) {
            SmsCodeEditText codeItem = new SmsCodeEditText(getContext());
            if (boxPaint == null) {
                codeItem.setBackground(getResources().getDrawable(boxBackgroundRes));
                codeItem.setTextCirclePaint(boxCirclePaint);
            } else {
                codeItem.setBorderPaint(boxPaint);
                // The gap rectangle depends only on fields, so it is computed for the first box
                // and the same RectF is passed to every later box.
                if (gapPosition == null) {
                    switch (borderMode) {
                        case 0:
                            gapPosition = new RectF();
                            gapPosition.left = (boxWidth - strokeWidth) / 2;
                            gapPosition.top = boxHeight - borderGap;
                            gapPosition.right = (boxWidth + strokeWidth) / 2;
                            gapPosition.bottom = minSize;
                            // falls through: the centered position replaces this one
                        case 1:
                            // Centres a strokeWidth-wide, borderGap-tall rectangle in the box.
                            // With boxWidth 26, strokeWidth 25, boxHeight 56 and borderGap 5, it
                            // spans 0.5 to 25.5 across and 25.5 to 30.5 down.
                            gapPosition = new RectF();
                            gapPosition.left = (boxWidth - strokeWidth) / 2;
                            gapPosition.top = (boxHeight - borderGap) / 2;
                            gapPosition.right = (boxWidth + strokeWidth) / 2;
                            gapPosition.bottom = (boxHeight + borderGap) / 2;
                            break;
                    }
                }
                if (gapPosition != null) {
                    codeItem.setBorderPosition(gapPosition);
                }
            }
            codeItem.setTextPaint(textPaint);
            codeItem.setSmsIndex(i);
            codeItem.setInnerCheckListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) boxWidth, (int) boxHeight);
            // Only boxes after the first get a left margin, matching the children that
            // updateDigitSpacing adjusts.
            if (i > 0) {
                params.leftMargin = (int) digitSpacing;
            }
            codeItem.setHyperSMSStatus(hyperSmsStatus);
            digitCodeContainer.addView(codeItem, params);
        }
        this.currentIndex = 0;
        FocusHelper.focusView(digitCodeContainer.getChildAt(0));
        digitCodeContainer.setId(R.id.digitCodeContainer);
        // The container is added to this layout only once; rebuilding keeps it in place and just
        // refills it. The id set above lets the time and error labels anchor BELOW it.
        if (digitCodeContainer.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) boxHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            addView(digitCodeContainer, params);
        }
    }

    /**
     * Creates the countdown/resend label below the box row at the given top margin, starting in
     * the disabled state. The countdown itself does not start here; scheduleTimer must be called
     * for that.
     */
    public void initTimeView(float formTop) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{Float.valueOf(formTop)}, this, changeQuickRedirect, false, "10279", new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.countdownSeconds = countdownTotal;
        timeShowView = new TextView(getContext());
        timeShowView.setGravity(Gravity.CENTER_HORIZONTAL);
        timeShowView.setTypeface(Typeface.MONOSPACE);

        setResendEnabled(false);
        timeShowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "10294", new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                setResendEnabled(false);
                // The resend listener fires only when the count stands at exactly 0, which
                // countdownTask reaches when counting down from a positive total. The click always
                // switches the label back to its disabled text; restarting the countdown is left
                // to scheduleTimer.
                if (countdownSeconds == 0) {
                    if (bizCheckListener != null) {
                        bizCheckListener.resendDigitCode();
                    }
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) formTop, 0, 0);
        params.addRule(RelativeLayout.BELOW, R.id.digitCodeContainer);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(timeShowView, params);
    }

    /**
     * Stops pending countdown ticks before detaching, so the handler does not keep updating a view
     * that is no longer attached.
     */
    @Override
    public void onDetachedFromWindow() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10285", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        releaseTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Called by a box when its focus changes. Any box other than the one at currentIndex hands
     * focus back to it, so typing always goes to the current position.
     */
    @Override
    public void onFocusChange(View view, int index, boolean hasFocus) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{view, Integer.valueOf(index), Boolean.valueOf(hasFocus)}, this, changeQuickRedirect, false, "10282", new Class[]{View.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // keep the focus on the box that is being filled
        if (index != this.currentIndex) {
            FocusHelper.focusView(digitCodeContainer.getChildAt(this.currentIndex));
        }
    }

    /**
     * After the normal measure pass, shrinks the digit spacing if the row is wider than the
     * available width. Before the first layout getWidth is 0, so the width from the measure spec
     * is used instead.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{widthMeasureSpec, heightMeasureSpec}, this, changeQuickRedirect, false, "10277", new Class[]{int.class, int.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateDigitSpacing(getWidth(), getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));
    }

    /**
     * Called by a box when its text changes. A positive before moves the cursor forward and
     * anything else moves it back; the new position then receives the text, or receives focus when
     * the text is empty. When the position reached is the last box, all box texts are joined and
     * passed to checkDigitCode. With 4 digits and the cursor at 2, a change with before 1 moves it
     * to 3, which is digitCount - 1, so the code is reported.
     */
    @Override
    public void onTextChange(View view, int start, int before, CharSequence text) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{view, Integer.valueOf(start), Integer.valueOf(before), text}, this, changeQuickRedirect, false, "10283", new Class[]{View.class, Integer.TYPE, Integer.TYPE, CharSequence.class}, Void.TYPE).isSupported) {
            return;
        }
        if (before > 0) {
            this.currentIndex++;
        } else {
            this.currentIndex--;
        }
        // Moving back past the first box clamps the cursor to 0 and resets the shared status.
        if (this.currentIndex < 0) {
            this.hyperSmsStatus.reset();
            this.currentIndex = 0;
        }
        int textIndex = this.currentIndex;
        // Moving past the last box steps back and returns, so no text is written and completion is
        // not reported again.
        if (this.currentIndex >= digitCount) {
            this.currentIndex = this.currentIndex - 1;
            return;
        } else {
            // Non-empty text is copied into the box at the new cursor position, with the caret
            // placed at its end.
            if (text != null && text.length() > 0) {
                EditText edit = (EditText) digitCodeContainer.getChildAt(this.currentIndex);
                edit.setText(text);
                edit.setSelection(edit.length());
                FocusHelper.focusView(digitCodeContainer.getChildAt(this.currentIndex));
            } else {
                // For empty text after a forward move, focus goes to the box just before the
                // cursor; otherwise it goes to the box at the cursor.
                if (before > 0) {
                    FocusHelper.focusView(digitCodeContainer.getChildAt(this.currentIndex - 1));
                } else {
                    FocusHelper.focusView(digitCodeContainer.getChildAt(this.currentIndex));
                }
            }
        }
        if (textIndex >= digitCount - 1) {
            this.hyperSmsStatus.reset();
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < digitCount; index++) {
                EditText edit = ((EditText) digitCodeContainer.getChildAt(index));
                sb.append(edit.getText());
            }
            if (bizCheckListener != null) {
                bizCheckListener.checkDigitCode(sb.toString());
            }
        }

        // The error label is hidden when text is null or when its length differs from before.
        if (errorShowView != null && (text == null ? true : before != text.length())) {
            hideDigitCodeError();
        }

    }

    /**
     * Cancels all pending ticks and hides both labels. If scheduleTimer never ran, timerHandler is
     * null and nothing is hidden.
     */
    public void releaseTimer() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10284", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            if (errorShowView != null) {
                errorShowView.setVisibility(GONE);
            }
            if (timeShowView != null) {
                timeShowView.setVisibility(GONE);
            }
        }
    }

    /**
     * Restarts the countdown from countdownTotal, with the first tick one second later. new
     * Handler() binds to the looper of the thread that first calls this, and the ticks run there;
     * countdownTask updates views, which Android requires on the UI thread. Does nothing without
     * the countdown label.
     */
    public void scheduleTimer() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10286", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (timeShowView == null) {
            return;
        }
        // Clearing pending callbacks first ensures a repeated call never leaves two tick chains
        // running.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        } else {
            timerHandler = new Handler();
        }
        this.countdownSeconds = countdownTotal;
        timeShowView.setVisibility(View.VISIBLE);
        timerHandler.postDelayed(countdownTask, 1000);
    }

    /**
     * Replaces the current code with the given string. cleanCode(false) moves the cursor to 0, so
     * the whole string is set on the first box. Off the main thread, the call is posted and runs
     * later.
     */
    public void setCode(final String code) {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[]{code}, this, changeQuickRedirect, false, "10288", new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            cleanCode(false);
            EditText edit = ((EditText) digitCodeContainer.getChildAt(currentIndex));
            edit.setText(code);
        } else {
            this.post(new Runnable() {
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10296", new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    setCode(code);
                }
            });
        }
    }

    public void setBizCheckListener(DigitCodeCheckListener listener) {
        bizCheckListener = listener;
    }

    /**
     * Runs one countdown tick. It decrements countdownSeconds and enables resend when the count
     * reaches 0 or below; otherwise it shows the remaining seconds and schedules the next tick in
     * one second. No further tick is posted once resend is enabled. With a total of 60, the label
     * shows 59 after the first second, and resend appears on the sixtieth tick.
     */
    public Runnable countdownTask = new Runnable() {
        public void run() {
            if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10293", new Class[0], Void.TYPE).isSupported) {
                return;
            }
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                setResendEnabled(true);
            } else if (countdownSeconds > 0) {
                if (timeShowView != null) {
                    timeShowView.setText(String.format(countdownFormat, countdownSeconds));
                }
                if (timerHandler != null) {
                    // Removing before posting keeps at most one tick pending.
                    timerHandler.removeCallbacks(DigitCodeInputBox.this.countdownTask);
                    timerHandler.postDelayed(DigitCodeInputBox.this.countdownTask, 1000);
                }
            }
        }
    };

    /**
     * Changes the number of boxes and rebuilds them, returning this for chaining. Spacing is
     * recomputed first against the current width using the new count when the view has a width,
     * so the rebuilt boxes take their margins from the result.
     */
    public DigitCodeInputBox setDigitCodeCount(int count) {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(count)}, this, changeQuickRedirect, false, "10289", new Class[]{Integer.TYPE}, DigitCodeInputBox.class);
            if (proxyResult.isSupported) {
                return (DigitCodeInputBox) proxyResult.result;
            }
        }
        digitCount = count;

        if (getWidth() > 0) {
            updateDigitSpacing(getWidth(), getWidth());
        }
        initSmsCodeView();

        return this;
    }

    /**
     * Makes the error label visible. It stays visible until hideDigitCodeError, a text change that
     * alters the length, or releaseTimer hides it.
     */
    public void showSmsCodeError() {
        if (changeQuickRedirect != null && PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10290", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (errorShowView != null) {
            errorShowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created lazily by scheduleTimer; it stays null until the countdown has been started once.
     */
    public Handler timerHandler;
    /**
     * Seconds left in the current countdown, decremented by countdownTask. The resend click acts
     * only when it is 0.
     */
    public int countdownSeconds;
}
