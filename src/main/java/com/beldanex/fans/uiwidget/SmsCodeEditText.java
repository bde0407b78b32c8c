/*
 * Implements one single-digit cell of an SMS code input. The owning container configures each cell
 * with its index, its paints, its border rectangle, a listener and a HyperSmsStatus object that
 * all cells share. The text watcher keeps at most one character in the cell and hands any surplus
 * characters to the listener, so the container can spread a pasted code over the following cells.
 * Focus changes are forwarded with the cell index. onDraw replaces the EditText's own text drawing
 * with an empty-cell rectangle, a masking dot, or the digit drawn with the custom text paint.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AUEditText;

class SmsCodeEditText extends AUEditText {

    private Paint borderPaint;
    private Paint textCirclePaint;
    private Paint textPaint;
    private RectF borderPosition;
    private int smsIndex;
    private DigitCodeCheckListener.DigitInnerCheckListener innerCheckListener;
    private float textDistance;
    private HyperSmsStatus hyperSmsStatus;

    public SmsCodeEditText(Context context) {
        super(context);
        initCursor();
    }

    public SmsCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCursor();
    }

    public SmsCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCursor();
    }

    /**
     * The listeners are installed through super, once per instance from every constructor, so the
     * cell's own callbacks are in place before any caller adds others.
     */
    protected void initCursor() {
        // 隐藏光标
        setCursorVisible(false);
        //设置数字输入模式.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // 去除原背景
        setBackgroundColor(Color.TRANSPARENT);
        // 最大输入个数
        setMaxEms(1);
        super.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cell index is passed along so one listener can serve all cells.
                if (innerCheckListener != null) {
                    innerCheckListener.onFocusChange(v, smsIndex, hasFocus);
                }
            }
        });

        super.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of exactly 1 is the settled state and is ignored. Length 0 (a deletion)
                // is reported with a null remainder. A longer text keeps only its first character:
                // pasting "4821" leaves "4" here and reports "821" as the remainder.
                if (s != null && s.length() != 1) {
                    CharSequence nextString = null;
                    if (s.length() > 1) {
                        nextString = s.subSequence(1, s.length());
                        if (hyperSmsStatus != null) {
                            // The shared flag marks that a multi-character input is being spread,
                            // so the other cells can tell this text arrived from a paste or fill.
                            hyperSmsStatus.spreading = true;
                        }
                        // Calling setText re-enters this watcher with a length of 1, which the
                        // check above skips, so there is no recursion. setSelection(1) then puts
                        // the caret after the kept digit.
                        setText(s.subSequence(0, 1));
                        setSelection(1);

                    }
                    // By this point the text length is 0 or 1, so the listener learns whether the
                    // cell is now empty or filled.
                    innerCheckListener.onTextChange(SmsCodeEditText.this,
                            smsIndex, getText().length(), nextString);
                }

            }

            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });

        super.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves every editor action to the default handling.
                return false;
            }
        });

    }

    /**
     * super.onDraw is never called, so the EditText's normal text is never drawn and only one of
     * the three branches paints anything. Each branch translates by the scroll offset, so the
     * drawing stays fixed while the text content scrolls.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 检测是画圈还是画矩形
        if (borderPaint != null && borderPosition != null && getText().length() == 0) {
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            canvas.drawRect(borderPosition, borderPaint);
            canvas.restore();
        } else if (textCirclePaint != null) {
            if (getText().length() != 0) {
                canvas.save();
                canvas.translate(getScrollX(), getScrollY());
                // The dot's radius is taken from the paint's stroke width rather than from a
                // separate size setting.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, textCirclePaint.getStrokeWidth(), textCirclePaint);
                canvas.restore();
            }
        } else {
            canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            // The baseline is shifted down by textDistance so the glyph box is centred vertically.
            canvas.drawText(getText().toString(), getWidth() / 2,
                    getHeight() / 2 + textDistance, textPaint);
            canvas.restore();
        }
    }

    protected void setSmsIndex(int index) {
        this.smsIndex = index;
    }

    /**
     * The rectangle is drawn filled, so it appears as a solid block behind the empty cell.
     */
    protected void buildBorderPaint(float strokWidth, int color) {
        borderPaint = new Paint();
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(strokWidth);
        borderPaint.setStyle(Paint.Style.FILL);
    }

    protected void buildTextPaint(float textSize, int color) {
        textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        calcTextDistance();
    }

    protected void setBorderPaint(Paint paint) {
        this.borderPaint = paint;
    }

    protected void setTextCirclePaint(Paint paint) {
        this.textCirclePaint = paint;
    }

    protected void setTextPaint(Paint paint) {
        this.textPaint = paint;
        calcTextDistance();
    }

    private void calcTextDistance() {
        if (textPaint != null) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Half the font's full height minus its descent is the offset from the centre line to
            // the baseline. For example, top -30 and bottom 8 give 38 / 2 - 8 = 11, which puts the
            // glyph box from h/2 - 19 to h/2 + 19.
            textDistance = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        } else {
            textDistance = 0;
        }
    }

    protected void setBorderPosition(RectF position) {
        this.borderPosition = position;
    }

    public void setHyperSMSStatus(HyperSmsStatus hyperSmsStatus) {
        this.hyperSmsStatus = hyperSmsStatus;
    }

    public void setInnerCheckListener(
            DigitCodeCheckListener.DigitInnerCheckListener innerCheckListener) {
        this.innerCheckListener = innerCheckListener;
    }

    /**
     * Shared by all cells of one input: set while a multi-character input (a pasted or filled-in
     * code) is being spread over the cells, cleared by the container.
     */
    public static class HyperSmsStatus {
        boolean spreading;

        public void reset() {
            spreading = false;
        }
    }
}
