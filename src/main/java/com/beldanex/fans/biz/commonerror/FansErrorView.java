/*
 * A LinearLayout that inflates the common_error layout into itself and shows an error or empty
 * state as an icon, a headline, a detail line and one button. setStyle maps a Style, or a network
 * call's result, onto a preset image, ErrorType texts and a button label, and also records which
 * event name to log. The public setters then override single parts and return this for chaining.
 * Each time the view becomes visible it logs that event with the page name from setPageName, so
 * setStyle and setPageName need to run before it is shown.
 */
package com.beldanex.fans.biz.commonerror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.StringUtils;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

public class FansErrorView extends LinearLayout{

    private ImageView iconIv;
    private TextView contentTv;
    private TextView detailTv;
    private TextView buttonTv;

    private static final String LOGGER_EVENT_NAME_NETWORK = "exception_view_network";
    private static final String LOGGER_EVENT_NAME_SYSTEM = "exception_view_system";
    private static final String LOGGER_EVENT_NAME_EMPTY = "exception_view_empty";
    private static final String LOGGER_EVENT_NAME_LIMIT = "exception_view_network";
    /**
     * Set by setStyle(Style) and stays null until a style is applied; onVisibilityChanged logs
     * whatever it holds.
     */
    private String loggerEventName;

    private String pageName;

    private Context mContext;

    /**
     * SKELETON: the view stands alone inside a loading skeleton, centred in the space it gets.
     */
    public enum Type {
        DEFAULT,
        SKELETON
    }

    public FansErrorView(Context context, Type type) {
        super(context);
        initView(context);
        // DEFAULT or a null type keeps the LinearLayout's default gravity.
        if (type == Type.SKELETON) {
            setGravity(android.view.Gravity.CENTER);
        }
    }

    public FansErrorView(Context context) {
        super(context);
        initView(context);
    }

    public FansErrorView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public FansErrorView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * view布局
     * @param context
     */
    private void initView(Context context){
        mContext = context;
        // Inflates with this view as root and attaches, so the layout's views become its children
        // and the lookups below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.common_error, this);
        iconIv = view.findViewById(R.id.common_error_iv);
        contentTv = view.findViewById(R.id.common_error_content_tv);
        detailTv = view.findViewById(R.id.common_error_detail_tv);
        buttonTv = view.findViewById(R.id.common_error_refresh_tv);
    }

    /**
     * 设置系统预定义的异常状态
     * define various style error view.
     * @param style 指定预定义的异常状态
     * @return
     */
    public FansErrorView setStyle(com.beldanex.fans.framework.NativeResult result){
        // A call's failure as its style: too many requests, no network, or any other error.
        if (result != null && result.isExceedLimit()) {
            // The limit check runs first, so a result reporting both a limit and a network failure
            // shows the limiting screen; a null result falls through to SYSTEM_ERROR.
            return setStyle(ErrorType.Style.SYSTEM_LIMITING);
        }
        if (result != null && result.isNetworkError()) {
            return setStyle(ErrorType.Style.NETWORK_ERROR);
        }
        return setStyle(ErrorType.Style.SYSTEM_ERROR);
    }

    public FansErrorView setStyle(ErrorType.Style style){
        // A null style throws NullPointerException at the enum switch. Every Style constant has a
        // case, and each uses the refresh button except CONTENT_EMPTY, which gets the go-home
        // label; SYSTEM_LIMITING shares the network event name and LOAD_FAILED the system one.
        switch (style) {
            case NETWORK_ERROR:
                loggerEventName = LOGGER_EVENT_NAME_NETWORK;
                setCustomView(R.drawable.error_network, ErrorType.Content.NETWORK_ERROR,
                        ErrorType.Detail.NETWORK_ERROR, ErrorType.ButtonType.REFRESH);
                break;
            case SYSTEM_LIMITING:
                loggerEventName = LOGGER_EVENT_NAME_NETWORK;
                setCustomView(R.drawable.error_limiting,
                        ErrorType.Content.SYSTEM_LIMITING, ErrorType.Detail.SYSTEM_LIMITING, ErrorType.ButtonType.REFRESH);
                break;
            case SYSTEM_ERROR:
                loggerEventName = LOGGER_EVENT_NAME_SYSTEM;
                setCustomView(R.drawable.error_system, ErrorType.Content.SYSTEM_ERROR,
                        ErrorType.Detail.SYSTEM_ERROR, ErrorType.ButtonType.REFRESH);
                break;
            case LOAD_FAILED:
                loggerEventName = LOGGER_EVENT_NAME_SYSTEM;
                setCustomView(R.drawable.error_system, ErrorType.Content.LOAD_FAILED,
                        ErrorType.Detail.LOAD_FAILED, ErrorType.ButtonType.REFRESH);
                break;
            case CONTENT_EMPTY:
                loggerEventName = LOGGER_EVENT_NAME_EMPTY;
                setCustomView(R.drawable.error_empty,
                        ErrorType.Content.CONTENT_EMPTY, ErrorType.Detail.CONTENT_EMPTY, ErrorType.ButtonType.GO_HOME);
                break;
        }
        return this;
    }

    /**
     * 根据类型设置button文案
     */
    private void setButtonTextByType(ErrorType.ButtonType buttonType){
        // Sets only the label; the click behaviour comes from setButtonClickListener and the
        // visibility from showButton.
        switch(buttonType){
            case REFRESH:
                buttonTv.setText(ErrorType.ButtonText.REFRESH);
                break;
            case GO_HOME:
                buttonTv.setText(ErrorType.ButtonText.GO_HOME);
                break;
            case BACK:
                buttonTv.setText(ErrorType.ButtonText.BACK);
                break;
        }
    }

    /**
     * 设置图片
     * @param resId
     */
    public FansErrorView setImage(int resId){
        if(iconIv == null) return this;
        iconIv.setImageResource(resId);
        return this;
    }

    /**
     * @param content
     * @return
     */
    public FansErrorView setContent(String content){
        // Text that StringUtils.isEmpty reports as empty is ignored, so the headline set earlier,
        // for example by setStyle, stays.
        if(contentTv != null && !StringUtils.isEmpty(content)){
            contentTv.setText(content);
        }
        return this;
    }

    /**
     * 设置详细文本
     * @param detail
     * @return
     */
    public FansErrorView setDetail(String detail){
        if(detailTv != null && !StringUtils.isEmpty(detail)){
            detailTv.setText(detail);
        }
        return this;
    }

    /**
     * 是否显示按钮 false/true
     * @param show
     * @return
     */
    public FansErrorView showButton(boolean show){
        if(buttonTv != null){
            // GONE rather than INVISIBLE, so the hidden button also gives up its space in the
            // layout.
            buttonTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置按钮文字
     * @param buttonText
     * @return
     */
    public FansErrorView setButtonText(String buttonText){
        if(buttonTv != null && !StringUtils.isEmpty(buttonText)){
            buttonTv.setText(buttonText);
        }
        return this;
    }

    /**
     * Related settings when describing custom view.
     */
    private void setCustomView(int imageSource, String content, String detail, ErrorType.ButtonType buttonType){
        if(iconIv != null){
            iconIv.setImageResource(imageSource);
        }
        if(contentTv != null && !StringUtils.isEmpty(content)){
            contentTv.setText(content);
        }
        if(detailTv != null && !StringUtils.isEmpty(content)){
            detailTv.setText(detail);
        }
        setButtonTextByType(buttonType);
    }

    /**
     * Change visibility of this view
     * @param visibility
     * @return
     */
    public FansErrorView visible(int visibility){
        // Same as setVisibility but chainable; switching to VISIBLE triggers the logging in
        // onVisibilityChanged.
        setVisibility(visibility);
        return this;
    }

    /**
     * 设置按钮的点击事件
     * @param onClickListener
     * @return
     */
    public FansErrorView setButtonClickListener(OnClickListener onClickListener){
        // A null listener is ignored, so this cannot clear a listener set earlier.
        if(buttonTv != null && onClickListener != null){
            buttonTv.setOnClickListener(onClickListener);
        }
        return this;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Runs for changes to this view and to its ancestors, so showing a hidden parent logs
        // again; pageName is null if setPageName was never called.
        if(visibility == View.VISIBLE) {
            // logger here
            Map<String, String> param = new HashMap<>();
            param.put("pageName", pageName);
            MPLogger.event(loggerEventName, param);
        }
    }

    /**
     * Only feeds the logged pageName parameter, so set it before the view turns visible.
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
