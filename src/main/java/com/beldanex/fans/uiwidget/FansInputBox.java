/*
 * Builds a single-line input row from styled attributes: a transparent EditText, a right-side icon
 * view placed over the right end of the text row, and a bottom line beneath it. The kind set
 * through setInputKind decides the input type, the digit limit and what a tap on the icon does: in
 * password mode the tap switches between hidden and visible text, and in any other mode it clears
 * the field. Every text change passes through one watcher, which in phone mode reformats digits as
 * 3, 4 and 4 separated by spaces, then reports the count to the condition listener and shows or
 * hides the icon. currentRightShow tracks which icon face is shown, as either an icon-font string
 * or a drawable resource id.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.mobile.antui.basic.AUImageView;
import com.alipay.mobile.antui.basic.AURelativeLayout;
import com.alipay.mobile.antui.iconfont.AUIconView;
import com.beldanex.fans.R;
import com.beldanex.fans.util.DimenUtil;

/**
 * Implements IFansInputFocus so that focus handling can reach the inner EditText through
 * getFocusRealView instead of this layout.
 */
public class FansInputBox extends AURelativeLayout implements IFansInputFocus{

    /**
     * Pressed and normal faces of the right icon, given either as icon-font strings or as drawable
     * resource ids, where an id of 0 means none was set.
     */
    private String clickFontString;
    private int clickIconRes;
    private String normalFontString;
    private int normalIconRes;
    /**
     * Holds normalFontString or clickFontString as a String, or normalIconRes or clickIconRes as a
     * boxed Integer; it stays null when neither face was configured, and then a tap only runs the
     * password or clear action.
     */
    private Object currentRightShow;
    private AUIconView rightTipView;
    private EditText inputView;
    // 输入框类型：文本、密码、手机号、数字
    private int inputKind;
    /**
     * Accepted values of inputKind; setInputKind ignores any value outside 0 to 3.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PASSPORT = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_NUMBER = 3;
    private FansInputConditionListener conditionListener;
    /**
     * Digit limit, not counting separator spaces; setInputKind sets it to 11 in phone mode and to
     * 0, meaning no limit, for every other kind.
     */
    private int maxInputCount;
    private static final int PHONE_MAX_INPUT_COUNT = 11;

    public FansInputBox(Context context) {
        super(context);
        initViews(context, null);
    }

    public FansInputBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context, attributeSet);
    }

    public FansInputBox(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews(context, attributeSet);
    }

    /**
     * Without attributes the views are still built, using the default attribute values.
     */
    public void initViews(Context context, AttributeSet attr){
        //没有属性时使用默认值
        if(Build.VERSION.SDK_INT >= 29){
            // Turning off force dark on API 29 and later keeps the configured colors, such as the
            // white defaults, from being recolored by the system.
            setForceDarkAllowed(false);
        }
        // Every attribute read below falls back to the default passed as the second argument of
        // its getter.
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.FansInputBox);
        if(typedArray == null){
            return;
        }

        // The id is needed because the icon and the bottom line are positioned relative to this
        // EditText.
        inputView = new EditText(getContext());
        inputView.setId(R.id.fansCommonEditText);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        //设置光标颜色和形状
        if(Build.VERSION.SDK_INT >= 29){
            // setTextCursorDrawable exists only from API 29, so older devices keep the platform
            // cursor.
            inputView.setTextCursorDrawable(typedArray.getResourceId(R.styleable.FansInputBox_fib_cursorDrawable, R.drawable.fans_input_cursor_shape));
        }
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; the 16dp default is
        // converted to pixels the same way.
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.FansInputBox_fib_textSize, DimenUtil.dp2px(getContext(), 16)));
        inputView.setTextColor(typedArray.getColor(R.styleable.FansInputBox_fib_textColor, Color.WHITE));
        // This input type is overwritten a few lines later by setInputKind, which sets its own
        // type for each accepted kind; it stays only when the inputKind attribute is outside 0 to
        // 3.
        inputView.setInputType(typedArray.getInt(R.styleable.FansInputBox_fib_inputType, 1));
        inputView.setHint(typedArray.getString(R.styleable.FansInputBox_fib_hint));
        inputView.setHintTextColor(typedArray.getColor(R.styleable.FansInputBox_fib_hintColor, Color.WHITE));
        inputView.setLetterSpacing(0.08F);
        inputView.setIncludeFontPadding(false);

        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(inputView, inputParams);
        inputView.requestFocus();

        //处理右侧提示小图标
        rightTipView = new AUIconView(getContext());
        rightTipView.setId(R.id.fansEditTextClean);
        // This call must follow the creation of rightTipView, because every kind except password
        // hides the icon.
        setInputKind(inputKind = typedArray.getInt(R.styleable.FansInputBox_fib_inputKind, TYPE_TEXT));
        normalFontString = typedArray.getString(R.styleable.FansInputBox_fib_rightNormalIconFont);
        clickFontString = typedArray.getString(R.styleable.FansInputBox_fib_rightClickIconFont);
        // Icon-font face: the glyph, its size and its color come from attributes, and the normal
        // string becomes the shown face.
        if(!TextUtils.isEmpty(normalFontString)){
            rightTipView.setIconfontUnicode(typedArray.getString(R.styleable.FansInputBox_fib_rightNormalIconFont));
            rightTipView.setIconfontSize(typedArray.getDimension(R.styleable.FansInputBox_fib_rightTipSize, DimenUtil.dp2px(getContext(), 16)));
            rightTipView.setIconfontColor(typedArray.getColor(R.styleable.FansInputBox_fib_rightIconFontColor, Color.WHITE));
            currentRightShow = normalFontString;
        }
        // Image face; when both a font and an image are configured, this branch runs last, so
        // currentRightShow ends up holding the resource id and taps switch images.
        normalIconRes = typedArray.getResourceId(R.styleable.FansInputBox_fib_rightNormalIcon, 0);
        clickIconRes = typedArray.getResourceId(R.styleable.FansInputBox_fib_rightClickIcon, 0);
        if(normalIconRes > 0){
            rightTipView.setImageDrawable(getResources().getDrawable(normalIconRes));
            // Called after the drawable is set, because fixAUIconViewSize reads the drawable back
            // from the image view.
            fixAUIconViewSize(rightTipView.getImageView());
            rightTipView.setImageViewSize((int)typedArray.getDimension(R.styleable.FansInputBox_fib_rightTipSize, DimenUtil.dp2px(getContext(), 16)));
            currentRightShow = normalIconRes;
        }
        //设置右侧图标的宽度
        RelativeLayout.LayoutParams rightTipParams = new RelativeLayout.LayoutParams((int)typedArray.getDimension(R.styleable.FansInputBox_fib_rightTipSize, DimenUtil.dp2px(getContext(), 16)), RelativeLayout.LayoutParams.MATCH_PARENT);
        rightTipParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightTipParams.addRule(ALIGN_TOP, R.id.fansCommonEditText);
        rightTipParams.addRule(ALIGN_BOTTOM, R.id.fansCommonEditText);
        addView(rightTipView, rightTipParams);

        //将底部进行处理
        View bottomLine = new View(getContext());
        bottomLine.setId(R.id.fansEditTextBottom);
        bottomLine.setBackgroundColor(typedArray.getColor(R.styleable.FansInputBox_fib_bottomLineColor, Color.BLACK));
        // The default height of 1 is a raw pixel value, because getDimension does not convert its
        // default.
        RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)typedArray.getDimension(R.styleable.FansInputBox_fib_bottomLineHeight, 1F));
        bottomLineParams.addRule(BELOW, R.id.fansCommonEditText);
        addView(bottomLine, bottomLineParams);

        // The attributes are released before initEvent, which reads none of them.
        typedArray.recycle();
        initEvent();
    }

    /**
     * Sets the same bitmap again with FIT_CENTER so the image scales into the view's size; the
     * drawable must be a BitmapDrawable for the cast to work.
     */
    private void fixAUIconViewSize(AUImageView auImageView){
        if(auImageView != null){
            BitmapDrawable bd = (BitmapDrawable)auImageView.getDrawable();
            auImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            auImageView.setImageBitmap(bd.getBitmap());
        }
    }

    /**
     * Wires the icon tap and the text watcher; it must run after initViews has created both views,
     * which the null checks guard.
     */
    protected void initEvent() {
        if(rightTipView != null){
            rightTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //处理字体方案
                    if(currentRightShow != null){
                        if(currentRightShow instanceof String){
                            // Switches between the pressed and normal strings; if no pressed
                            // string was given, the icon keeps its normal face.
                            if(currentRightShow == normalFontString){
                                if(!TextUtils.isEmpty(clickFontString)){
                                    currentRightShow = clickFontString;
                                    rightTipView.setIconfontUnicode(clickFontString);
                                }
                            }else{
                                //只要不是按下态，认为是正常态
                                if(!TextUtils.isEmpty(normalFontString)){
                                    currentRightShow = normalFontString;
                                    rightTipView.setIconfontUnicode(normalFontString);
                                }
                            }
                        }else if(currentRightShow instanceof Integer){
                            //处理图片方案
                            if((int)currentRightShow == normalIconRes){
                                if(clickIconRes > 0){
                                    currentRightShow = clickIconRes;
                                    rightTipView.setImageDrawable(getResources().getDrawable(clickIconRes));
                                    fixAUIconViewSize(rightTipView.getImageView());
                                }
                            }else{
                                if(normalIconRes > 0){
                                    //图片正常态
                                    currentRightShow = normalIconRes;
                                    rightTipView.setImageDrawable(getResources().getDrawable(normalIconRes));
                                    fixAUIconViewSize(rightTipView.getImageView());
                                }
                            }
                        }
                    }

                    // The mode action runs after the face swap on every tap, whatever face is
                    // shown.
                    if(inputKind == TYPE_PASSPORT){
                        //切换密码可见状态[可见状态位与值为144,隐藏状态位与值为128]
                        if(inputView != null){
                            // The mask must test both bits of the visible variation, because the
                            // hidden variation shares one of them; a match on both bits means the
                            // text is currently visible.
                            if((inputView.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                                    == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                                //切换为隐藏密码模式
                                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }else {
                                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            }
                            //光标移到末尾
                            inputView.setSelection(inputView.getEditableText().length());
                        }
                    }else{
                        //处理清空的字样
                        if(inputView != null){
                            // Clearing the text fires the watcher, which reports a size of 0 and
                            // hides the icon.
                            inputView.setText(null);
                        }
                    }
                }
            });
        }

        if(inputView != null){
            inputView.addTextChangedListener(new TextWatcher() {

                // The last text that checkPhoneData handled. It lets the method recognise calls
                // caused by its own setText, delete and append, and it lets the method restore the
                // previous value when the digit limit is exceeded.
                String lastSetInfo;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // checkPhoneData returns null only after it has cleared the field, and that
                    // clearing has already gone through the watcher again.
                    if (inputKind == TYPE_PHONE) {
                        charSequence = checkPhoneData(charSequence, start, before, count);
                        if (charSequence == null) {
                            return;
                        }
                    }
                    int realShowLen = charSequence.length();
                    if(inputKind == TYPE_PHONE){
                        //手机号中含有分隔空格，长度应该进行调整
                        if(realShowLen > 3){
                            realShowLen -= 1;
                        }
                        if(realShowLen > 8){
                            realShowLen -= 1;
                        }
                        // Past the limit, the first maxInputCount + 2 characters are kept, which
                        // is 11 digits plus the two spaces, and the cursor is moved to the end of
                        // that text.
                        if((maxInputCount > 0) && (maxInputCount < realShowLen)){
                            //截取字符串
                            inputView.setText(charSequence.subSequence(0, maxInputCount + 2));
                            inputView.setSelection(maxInputCount + 2);
                            realShowLen = maxInputCount;
                            if(FansInputBox.this.conditionListener != null){
                                FansInputBox.this.conditionListener.triggerInputSizeChanged(FansInputBox.this, true, maxInputCount);
                            }
                        }else{
                            if(FansInputBox.this.conditionListener != null){
                                // overAndEnough is true only when the digit count exactly equals
                                // the limit.
                                FansInputBox.this.conditionListener.triggerInputSizeChanged(FansInputBox.this, (maxInputCount == realShowLen), realShowLen);
                            }
                        }
                    }else{//其它情况都认为最大字符数失效
                        // Without a digit limit, overAndEnough just means that the field is not
                        // empty.
                        if(FansInputBox.this.conditionListener != null){
                            FansInputBox.this.conditionListener.triggerInputSizeChanged(FansInputBox.this, realShowLen > 0, realShowLen);
                        }
                    }

                    if(FansInputBox.this.rightTipView != null){
                        //密码模式下右侧图标始终可见
                        if(realShowLen <= 0 && (inputKind != TYPE_PASSPORT)){
                            FansInputBox.this.rightTipView.setVisibility(View.GONE);
                        }else{
                            FansInputBox.this.rightTipView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Turns phone input into the form 3 digits, space, 4 digits, space, 4 digits and
                // returns the text to measure. Its own edits run onTextChanged again, so when the
                // text matches lastSetInfo the method returns at once instead of reformatting
                // again.
                private CharSequence checkPhoneData(CharSequence sequence, int start, int before, int count){
                    // Any text whose first character is not 1 is cleared completely.
                    if(sequence.length() > 0 && sequence.charAt(0) != '1'){
                        inputView.setText("");
                        return null;
                    }
                    if(sequence.toString().equals(lastSetInfo)){
                        return sequence;
                    }

                    // 手机模式的控制，需要你删除到前面的时候，光标移到前边，3，8位少一位
                    if((start == 3 || start == 8) && before != 0){
                        inputView.getText().delete(start - 1, start);
                    }

                    CharSequence lastInfo = lastSetInfo;
                    lastSetInfo = sequence.toString();
                    // After the spaces are stripped, any character that is not a digit marks the
                    // text for rewriting with its digits only.
                    sequence = sequence.toString().replace(" ", "");
                    boolean needSetText = false;
                    StringBuilder inputString = new StringBuilder();
                    boolean inputMatch = true;
                    if(sequence != null && sequence.length() > 0){
                        for(int index = 0; index < sequence.length(); index++){
                            if((sequence.charAt(index) >= '0') && (sequence.charAt(index) <= '9')){
                                inputString.append(sequence.charAt(index));
                            }else{
                                if(sequence.charAt(index) == ' ' && ((sequence.length() - count + index) == 3
                                        || (sequence.length() - count + index) == 8)){
                                    inputString.append(sequence.charAt(index));
                                }else{
                                    inputMatch = false;
                                }
                            }
                        }
                        if(!inputMatch){
                            needSetText = true;
                            sequence = inputString.toString();
                        }
                    }

                    // 先判断是否超过了限制
                    if((sequence.length() > maxInputCount)){
                        if(lastInfo != null){// 保持原码不变
                            sequence = lastInfo.toString();
                            start--;
                        }else{
                            sequence = sequence.subSequence(0, maxInputCount);
                        }
                    }
                    // 显示调整
                    if((sequence.length() > 3) && (sequence.charAt(3) != ' ')){
                        sequence = sequence.subSequence(0, 3) + " " + sequence.subSequence(3, sequence.length());
                        needSetText = true;
                    }
                    if((sequence.length() > 8) && (sequence.charAt(8) != ' ')){
                        sequence = sequence.subSequence(0, 8) + " " + sequence.subSequence(8, sequence.length());
                        needSetText = true;
                    }
                    // Any difference from the raw text, such as a moved or missing space, forces a
                    // rewrite.
                    if(!sequence.toString().equals(lastSetInfo)){//空格位不对
                        needSetText = true;
                    }
                    // 最后状态更新
                    if(needSetText){
                        inputView.setText(sequence);
                        // For an insertion, the cursor moves past the new character, and also past
                        // the new space when the insertion was at index 3 or 8. A paste at
                        // position 0, or an insertion at or beyond the end of the text, puts the
                        // cursor at the end.
                        if(before == 0){//增加字符的情况下
                            //修正光标位置问题
                            if((start < sequence.length()) && !(start == 0 && count > 1)){//无需调整的
                                start = (start == 3 || start == 8) ? start+2 : start+1;
                            }else{//不在内容以内的
                                start = sequence.length();
                            }
                        }else{
                            //删除的情况
                            if(start == 3 || start == 8){
                                start--;
                            }
                        }
                        //光标位置不超过内容长度
                        start = sequence.length() < start ? sequence.length() : start;
                        inputView.setSelection(start);
                    }
                    // Typing the third or eighth digit appends the separator at once, so "138"
                    // becomes "138 ". lastSetInfo gets the space first, so the call triggered by
                    // append sees the same text and returns early.
                    if((sequence.length() == 3 || sequence.length() == 8) && (before == 0)){
                        //进行空格的增加
                        lastSetInfo = lastSetInfo + " ";
                        inputView.append(" ");
                    }
                    return sequence;
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    public void setConditionListener(FansInputConditionListener fansInputConditionListener) {
        this.conditionListener = fansInputConditionListener;
    }

    /**
     * 判断当前的条件是否已经满足了
     * @return
     */
    public boolean isConditionFit(){
        // The phone count drops the separators in the same way as the watcher, so a completed
        // number must contain exactly 11 digits.
        if(maxInputCount > 0){//有最大字符数时，需要输入恰好达到最大字符数
            int commonInputSize = inputView.getText().length();
            if(inputKind == TYPE_PHONE){
                //手机号中含有分隔空格，长度应该进行调整
                if(commonInputSize > 3){
                    commonInputSize -= 1;
                }
                if(commonInputSize > 8){
                    commonInputSize -= 1;
                }
            }
            return (maxInputCount == commonInputSize);
        }else {//如果没有最大字符数控制，那么认为只要输入就可以了
            return (inputView.getText().length() > 0);
        }
    }

    public void setHintText(String hintText){
        inputView.setHint(hintText);
    }

    public void setHintColor(int colorValue){
        inputView.setHintTextColor(colorValue);
    }

    public void setTextColor(int textColor){
        inputView.setTextColor(textColor);
    }

    public void setText(String realText){
        inputView.setText(realText);
    }

    /**
     * Must be called after initViews, because it uses both inputView and rightTipView. Password
     * mode leaves the icon's visibility as it is, while every other kind hides the icon until the
     * watcher sees text.
     */
    public void setInputKind(int inputKind){
        if(inputKind < TYPE_TEXT || inputKind > TYPE_NUMBER){
            return;
        }
        this.inputKind = inputKind;
        if(inputKind == TYPE_PASSPORT){
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
            if(inputKind == TYPE_NUMBER){
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else {
                if(inputKind == TYPE_PHONE){//手机输入模式
                    inputView.setInputType(InputType.TYPE_CLASS_PHONE);
                }else {
                    inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            rightTipView.setVisibility(View.GONE);
        }
        if(inputKind == TYPE_PHONE){
            //设置最大的输入字符数
            maxInputCount = PHONE_MAX_INPUT_COUNT;
        }else{
            maxInputCount = 0;
        }
    }

    @Override
    public View getFocusRealView() {
        // Falls back to this layout only before initViews has created the EditText.
        return (inputView == null) ? this : inputView;
    }

    /**
     * Phone text comes back without separators.
     */
    public String getText(){
        String data = null;
        if(inputView != null){
            data = inputView.getText().toString();
        }
        // The phone branch uses the EditText's text, which is assigned only when inputView exists.
        if(inputKind == TYPE_PHONE){
            //去除空格的影响
            return data.replaceAll(" ", "");
        }
        return data;
    }

    /**
     * inputSize is the digit count in phone mode and the character count in every other mode;
     * overAndEnough has the meaning described for each mode in the watcher.
     */
    public interface FansInputConditionListener{
        void triggerInputSizeChanged(View view, boolean overAndEnough, int inputSize);
    }
}
