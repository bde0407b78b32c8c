/*
 * Shows a rounded dialog with an optional title, a content text, an optional sub-content line and
 * one button, all set through chainable setters. Each setter stores its value and also applies it
 * to the view if that view already exists. initViews looks up the views and then applies every
 * stored value, so setters work whether they are called before or after the dialog is shown. A
 * null value is stored but leaves its view untouched, except for the sub-content, which is hidden
 * when null or empty.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.view.View;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.UIUtil;
import com.beldanex.fans.util.DimenUtil;

/**
 * @ProjectName: BeldaNex
 * @Description: 弹框，包含标题、文本、按钮
 */
public class FansSingleBtnDialog extends FansDialog {

    private TextView titleTv;

    private TextView contentTv;

    private TextView subContentTv;
    private String subContent;

    private TextView cancelBtn;
    private View.OnClickListener clickListener;
    private String title;
    private String content;
    private String btnStr;

    @Override
    protected int getLayoutID() {
        return R.layout.fans_single_btn_dialog_layout;
    }

    @Override
    protected void initViews(View contentView) {
        // Rounds the whole content view with a 10dp radius, converted to pixels for the current
        // screen density.
        UIUtil.setViewRoundedCorner(contentView, DimenUtil.dp2px(getContext(), 10));
        titleTv = contentView.findViewById(R.id.fans_single_btn_title);
        contentTv = contentView.findViewById(R.id.fans_single_btn_content);
        cancelBtn = contentView.findViewById(R.id.fans_single_btn_cancel);
        // The title view is made visible only here and in setTitle, and only for a non-null title;
        // nothing in this class hides it again.
        if (titleTv != null && title != null) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        if (contentTv != null && content != null) {
            contentTv.setText(content);
        }
        subContentTv = contentView.findViewById(R.id.fans_single_btn_sub_content);
        // Goes through the setter so the sub-content visibility rule lives in one place; a null or
        // empty stored value hides the view.
        setSubContent(subContent);
        if (cancelBtn != null && btnStr != null) {
            cancelBtn.setText(btnStr);
        }
        if (cancelBtn != null && clickListener != null) {
            cancelBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Returns this so calls can be chained. When called before initViews, only the field is set
     * and the view is updated later.
     */
    public FansSingleBtnDialog setTitle(String title) {
        this.title = title;
        if (titleTv != null && title != null) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
        return this;
    }

    public FansSingleBtnDialog setContent(String content) {
        this.content = content;
        if (contentTv != null && content != null) {
            contentTv.setText(content);
        }
        return this;
    }

    public FansSingleBtnDialog setBtnStr(String btnStr) {
        this.btnStr = btnStr;
        if (cancelBtn != null && btnStr != null) {
            cancelBtn.setText(btnStr);
        }
        return this;
    }

    public FansSingleBtnDialog setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (cancelBtn != null && clickListener != null) {
            cancelBtn.setOnClickListener(clickListener);
        }
        return this;
    }

    /**
     * A second, smaller text under the content; hidden while empty.
     */
    public FansSingleBtnDialog setSubContent(String subContent) {
        this.subContent = subContent;
        if (subContentTv != null) {
            subContentTv.setVisibility(subContent == null || subContent.isEmpty() ? View.GONE : View.VISIBLE);
            // A null value is passed on as well, which gives the hidden view empty text.
            subContentTv.setText(subContent);
        }
        return this;
    }

    /**
     * This method and the set/Button methods below are aliases that delegate to the shorter
     * setters, so both spellings behave the same.
     */
    public FansSingleBtnDialog setTitleText(String title) {
        return setTitle(title);
    }

    public FansSingleBtnDialog setContentText(String content) {
        return setContent(content);
    }

    public FansSingleBtnDialog setButtonText(String btnStr) {
        return setBtnStr(btnStr);
    }

    public FansSingleBtnDialog setButtonListener(View.OnClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public FansSingleBtnDialog setButtonClickListener(View.OnClickListener clickListener) {
        return setClickListener(clickListener);
    }

    /**
     * Returns null until initViews has run, or if the layout has no view with the button id.
     */
    public TextView getCancelBtn() {
        return cancelBtn;
    }

    @Override
    protected void bindUTData() {

    }

    @Override
    protected void bindUIEvent() {

    }
}
